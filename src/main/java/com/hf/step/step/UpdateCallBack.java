package com.hf.step.step;

/** What the step and location services report to the module. */
public interface UpdateCallBack {
    void updateStepCount(double time, int stepCount);

    void updateDistance(double distance);

    void Error(int status);

    void Log(String log);
}
