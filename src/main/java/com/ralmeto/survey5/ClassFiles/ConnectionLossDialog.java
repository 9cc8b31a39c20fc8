package com.ralmeto.survey5.ClassFiles;

/**
 * The dialog shown when there is no network: the same OK dialog as CustomDialogbox.
 */
public class ConnectionLossDialog extends CustomDialogbox {
}
