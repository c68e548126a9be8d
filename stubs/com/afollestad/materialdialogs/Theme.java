// Stand-in for the Material Dialogs library's theme enum, used because no registry serves the
// version the app was built against.
package com.afollestad.materialdialogs;

public enum Theme {
    LIGHT
}
