#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs that Maven copied to target/aar,
# puts their classes on the class path (test-only ones such as androidx.test:monitor on the test
# class path), and runs aapt to make every R class and the resource package Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")"
t=target
mkdir -p $t/classes $t/test-classes/com/android/tools $t/generated-sources/r $t/aar/x
res=()
pkgs=com.torbetia.sdk:com.seldara.android
for a in $t/aar/all/*.aar; do
    name=$(basename "$a" .aar)
    d=$t/aar/x/$name
    [ -d "$d" ] || unzip -qo "$a" -d "$d"
    dest=$t/test-classes
    [ -f "$t/aar/main/$name.aar" ] && dest=$t/classes
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
        [ ! -f "$j" ] || unzip -qo "$j" -d "$dest"
    done
    if [ -s "$d/R.txt" ]; then
        p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
        pkgs=$pkgs:$p
        # androidx resources clash with support 27: their R is made from ours, their res left out.
        case "$p" in androidx.*) ;; *) [ ! -d "$d/res" ] || res+=(-S "$d/res");; esac
    fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
    -J $t/generated-sources/r -F $t/resources.ap_ --extra-packages "$pkgs"
cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=com.ralmeto.survey5
PROPS
