/* Stand-in for Google UMP, which is not on this machine: the consent update succeeds and no form is available. */
package com.google.android.ump;

public class FormError {
}
