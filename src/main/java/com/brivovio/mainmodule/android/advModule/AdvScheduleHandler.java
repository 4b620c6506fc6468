package com.brivovio.mainmodule.android.advModule;

import android.os.Handler;

/**
 * The handler of the timed ad scheduling that MainModuleInstance can hold; nothing schedules
 * through it yet.
 */
public class AdvScheduleHandler extends Handler {
}
