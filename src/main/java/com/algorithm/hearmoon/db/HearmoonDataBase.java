/*
 * Room database class whose only member exposes the ProfileDao used to reach stored profile data.
 */
package com.algorithm.hearmoon.db;

import androidx.compose.runtime.internal.StabilityInferred;

import androidx.room.RoomDatabase;
import app.profile2.ProfileDao;

@StabilityInferred(parameters = 1)
public abstract class HearmoonDataBase extends RoomDatabase {
    public abstract ProfileDao dao();
}
