/*
 * Lazily built singleton that creates the step database once through DbUtils.createDb and returns
 * today's step count from StepDataImp. It also holds one UpdateCallBack and declares a countdown
 * timer subclass.
 */
package com.hf.step.module;

import android.content.Context;
import android.os.CountDownTimer;

import com.hf.step.step.UpdateCallBack;
import com.hf.step.step.bean.StepDataImp;
import com.hf.step.step.config.HFConstant;
import com.hf.step.step.utils.DbUtils;

public class HFStepImp {
    private static HFStepImp instance = null;
    private boolean bInit = false;
    private UpdateCallBack mCallback;

    public static HFStepImp shareInstance(){
        if (instance==null){
            instance = new HFStepImp();
        }
        return instance;
    }

    private HFStepImp(){

    }

    public void Init(Context mContext ){
        // Later calls do nothing, so a second context is ignored. The flag is set before createDb,
        // so a failing createDb is not tried again.
        if ( bInit ){
            return ;
        }

        bInit = true;
        DbUtils.createDb(mContext, HFConstant.DB_NAME);
    }

    public int GetStep(){
        return StepDataImp.getTodayStep();
    }

    public void registerCallback(UpdateCallBack mCallback){
        // Replaces any earlier callback; only one is held.
        this.mCallback = mCallback;
    }

    /**
     * An inner non-static class, so each timer keeps a reference to its HFStepImp instance.
     */
    class TimeCount extends CountDownTimer {

        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {
            //计时完毕时触发
        }
        @Override
        public void onTick(long millisUntilFinished){
            //计时过程显示
        }
    }
}
