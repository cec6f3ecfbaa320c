package com.mo.mopic;

// placeholder: written with its issue
public class ImgCutActivity extends BaseActivity {
}
