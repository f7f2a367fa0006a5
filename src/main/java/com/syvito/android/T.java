package com.syvito.android;

import com.syvito.common.Translations;

/**
 * User texts shared by several screens. DAB creates the one instance after the translations are
 * loaded, so every text is translated once.
 */
public class T {

    /**
     * null until DAB makes the instance; read it only after that.
     */
    public static T instance = null;

    public String lARAvailableCC;
    public String lSMError;
    public String lSMMustConfigureSomething;
    /**
     * A format with one %d: the number of photos already attached.
     */
    public String lsSMTooManyPhotos;

    public T() {
        lARAvailableCC = Translations.translate("Turn your device sideways to see the places around you through the camera.", "lARAvailableCC");
        lSMError = Translations.translate("Error", "lSMError");
        lSMMustConfigureSomething = Translations.translate("Please set up at least one way of sharing first.", "lSMMustConfigureSomething");
        // Callers fill in the %d, so a translation must keep it.
        lsSMTooManyPhotos = Translations.translate("No more photos can be added: %d are already attached.", "lsSMTooManyPhotos");
        // The last T constructed becomes the instance.
        instance = this;
    }
}
