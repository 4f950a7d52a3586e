package com.algorithm.hearmoon.presentation.screens.lorranor;

import android.os.Bundle;

import androidx.compose.runtime.internal.StabilityInferred;

import com.media.hearmoon.R;

import app.lorranor.BaseActivity;
import app.lorranor.LorranorHelperFragment;

import h1.a_2;
import h1.f0;

@StabilityInferred(parameters = 1)
public final class LorranorActivity extends BaseActivity {
    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The layout is set first so the fragment container exists before the fragment is placed
        // into it.
        setContentView(R.layout.activity_lorranor);
        f0 fragmentManager = x();
        a_2 transaction = new a_2(fragmentManager);
        transaction.d(R.id.container_fragment, new LorranorHelperFragment());
        // The transaction is committed here and is never added to the back stack.
        if (transaction.g) {
            throw new IllegalStateException("This transaction is already being added to the back stack");
        }
        transaction.f(false);
    }
}
