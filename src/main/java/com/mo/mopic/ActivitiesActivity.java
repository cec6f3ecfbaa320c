package com.mo.mopic;

// placeholder: written with its issue
public class ActivitiesActivity extends BaseActivity {
}
