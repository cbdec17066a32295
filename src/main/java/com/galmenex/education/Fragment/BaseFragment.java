/*
 * Base fragment that creates a Libs helper in onCreate and caches its teacher flag for subclasses
 * in this package.
 */
package com.galmenex.education.Fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.galmenex.education.helpers.Libs;

public class BaseFragment extends Fragment {

    Libs libs;
    boolean isTeacher;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        libs = new Libs(getContext());
        isTeacher = libs.isTeacher();
    }

}
