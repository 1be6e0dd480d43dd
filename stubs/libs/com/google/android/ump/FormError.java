// Stand-in for Google's User Messaging Platform (com.google.android.ump), not the real library. The stand-in never
// fails, so nothing creates one; the type exists for the app's callbacks.
package com.google.android.ump;

public class FormError {
    private FormError() {
    }
}
