package com.galmenex.education.Fragment;

import android.support.v4.app.Fragment;

public class Fragment_Sign_in extends Fragment {

}
