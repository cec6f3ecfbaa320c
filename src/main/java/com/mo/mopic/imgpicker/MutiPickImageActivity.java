package com.mo.mopic.imgpicker;

// placeholder: written with its issue
public class MutiPickImageActivity extends com.mo.mopic.BaseActivity {
}
