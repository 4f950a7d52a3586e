/*
 * Activity that sets its layout and at once places a LorranorHelperFragment in the
 * container_fragment slot, replacing any fragment already there.
 */
package com.algorithm.hearmoon.presentation.screens.lorranor;

import android.os.Bundle;

import androidx.compose.runtime.internal.StabilityInferred;

import com.media.hearmoon.R;

import app.lorranor.BaseActivity;
import app.lorranor.LorranorHelperFragment;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

@StabilityInferred(parameters = 1)
public final class LorranorActivity extends BaseActivity {
    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_lorranor);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.container_fragment, new LorranorHelperFragment());
        // commitNow runs the transaction synchronously, so the fragment is attached before
        // onCreate returns; it cannot be combined with addToBackStack.
        transaction.commitNow();
    }
}
