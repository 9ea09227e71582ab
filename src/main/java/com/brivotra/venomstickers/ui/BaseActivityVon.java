package com.brivotra.venomstickers.ui;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The base of the app's screens after the start screen.
 */
public abstract class BaseActivityVon extends AppCompatActivity {
}
