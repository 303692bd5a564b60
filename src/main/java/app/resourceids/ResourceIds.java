/*
 * Holds three fixed integer identifiers as compile-time constants for other code to reference.
 */
package app.resourceids;

public final class ResourceIds {
         public static final int firstId = 2131820548;

        public static final int secondId = 2131820947;

        public static final int thirdId = 2131820959;
    }
