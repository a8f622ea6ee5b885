package com.evnotra.ammoshell.ui.fragment;

import android.app.Fragment;

/**
 * Base of the shell's fragments that fill one entry of the navigation menu (a drawer tab). They
 * are platform fragments, like every class that AMFragmentDeserializer registers, so the drawer
 * can create them by class with a no-argument constructor and place them through its fragment
 * manager.
 */
public class MenuFragment extends Fragment {

    public MenuFragment() {
        // required by Fragment instantiation
    }
}
