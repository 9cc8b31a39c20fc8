/*
 * Exposes one permission name as a string constant in a nested class.
 */
package com.ralmeto.survey5;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.gmoney.surveyapp.permission.C2D_MESSAGE";
    }
}
