/*
 * Object collection fixed to the "installation" name, and only its no-argument constructor is
 * public.
 */
package com.melronex.bend;

import androidx.annotation.NonNull;

class BendInstallationCollection extends BendObjectCollection {

    public BendInstallationCollection() {
        this("installation");
    }

    private BendInstallationCollection(@NonNull String collectionName) {
        super(collectionName);
    }
}
