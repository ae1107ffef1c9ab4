/*
 * Bridges uni-app JavaScript to the step-counting StepService and the GPS LocationService.
 * startStep binds and starts both services, and their ServiceConnections store the bound services
 * in static fields. Most JS methods reply with result false until those fields are set. Service
 * events go through one shared static UpdateCallBack, which forwards step counts, status codes and
 * log text to kept-alive JS callbacks. All state is static, so every module instance shares it;
 * stopStep, also run on activity destroy, unbinds and clears it.
 */
package com.hf.step.module;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.PermissionUtils;
import com.hf.step.step.UpdateCallBack;
import com.hf.step.step.bean.StepDataImp;
import com.hf.step.step.service.LocationService;
import com.hf.step.step.service.StepService;
import com.hf.step.step.utils.HFHelp;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

public class HFStepModule extends UniModule {

	private static String TAG = "StepService";
	static StepService s_stepService  = null;
	static LocationService s_locationService  = null;
	/**
	 * These flags hold bindService's return value. They stop startStep from binding twice and
	 * decide what stopStep unbinds.
	 */
	static boolean s_isBind = false;
	static boolean s_locIsBind = false;
	static  UniJSCallback s_jsCallback = null;
	static  UniJSCallback s_jsErrorCallback = null;
	static  UniJSCallback s_jsLogCallback = null;
	/**
	 * Total-step baseline set by startRecordStep; getRecordStep reports the steps counted since
	 * then.
	 */
	static  int s_recordStep = 0;

	/**
	 * Shared listener handed to StepService, LocationService and the HFHelp permission requests.
	 * An event is dropped while its JS callback is null.
	 */
	static UpdateCallBack s_UpdateCallBack = new UpdateCallBack() {
		@Override
		public void updateStepCount(double time, int stepCount) {
			if (s_jsCallback != null) {
				JSONObject data = execJSCall("updateStep");
				data.put("stepCount",stepCount);
				data.put("time", time);
				data.put("result",true);
				// invokeAndKeepAlive keeps the JS callback alive, so the same callback receives
				// every later update; invoke would fire only once.
				s_jsCallback.invokeAndKeepAlive(data);
			}

		}

		@Override
		public void updateDistance(double time) {

		}

		@Override
		public void Error(int status) {
			if (s_jsErrorCallback != null) {
				JSONObject data = execJSCall("stepStatus");
				data.put("status",status);
				s_jsErrorCallback.invokeAndKeepAlive(data);
			}
		}

		@Override
		public void Log(String log) {
			if (s_jsLogCallback != null) {
				JSONObject data = execJSCall("Log");
				data.put("msg",log);
				data.put("result",true);
				s_jsLogCallback.invokeAndKeepAlive(data);
			}
		}
	};

	static ServiceConnection conn = new ServiceConnection() {
		/** 获取服务对象时的操作 */
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The binder must come from StepService for this cast to succeed.
			StepService.StepBinder binder = (StepService.StepBinder) service;
			s_stepService = binder.getService();

			if (s_jsCallback != null) {
				// The first reply on the step callback is "initStep" and carries the current step
				// count.
				JSONObject data = execJSCall("initStep");
				data.put("result",true);
				data.put("stepCount",s_stepService.getStepCount());
				s_jsCallback.invokeAndKeepAlive(data);
			}

		}

		/** 无法获取到服务对象时的操作 */
		public void onServiceDisconnected(ComponentName name) {
			s_stepService = null;
		}
	};

	static ServiceConnection locationconn = new ServiceConnection() {
		/** 获取服务对象时的操作 */
		public void onServiceConnected(ComponentName name, IBinder service) {
			LocationService.LocationBinder binder = (LocationService.LocationBinder) service;
			s_locationService = binder.getService();
			// Location events go to the same listener as step events, so they reach the same JS
			// callbacks.
			s_locationService.registerCallback(s_UpdateCallBack);
		}

		/** 无法获取到服务对象时的操作 */
		public void onServiceDisconnected(ComponentName name) {
		}
	};


	static JSONObject execJSCall(String func) {
		JSONObject data = new JSONObject();
		data.put("callback", func);
		return data;
	}


	@UniJSMethod(uiThread = true)
	public void  setLog(UniJSCallback callback){

		// Replaces the log callback. stopStep clears only the step and error callbacks, so this
		// one outlives it.
		s_jsLogCallback = callback;

	}

	@UniJSMethod(uiThread = true)
	public void  setStepStatus(UniJSCallback callback){

		s_jsErrorCallback = callback;

	}

	@UniJSMethod(uiThread = true)
	public void  startStep(UniJSCallback callback, UniJSCallback errCallback){
		// When already bound, neither callback is invoked, so a repeated start gets no reply.
		if ( s_isBind ){
			return;
		}

		StepService.setSteupClass(mUniSDKInstance.getContext().getClass());

		// The callbacks are stored before the permission check, so a permission outcome reported
		// through Error reaches the new error callback.
		s_jsErrorCallback = errCallback;
		s_jsCallback = callback;

		// Without sport permission nothing is bound or started here; the request's result comes
		// back through s_UpdateCallBack.
		if ( HFHelp.isSportPermission(mUniSDKInstance.getContext()) == false){
			Log.d(TAG,"requestSport");
			HFHelp.requestSport(s_UpdateCallBack);
			return ;
		}
		StepService.registerCallback(s_UpdateCallBack);
		Log.d(TAG,"startStep");
		Intent intent = new Intent(mUniSDKInstance.getContext(),StepService.class);
		// BIND_AUTO_CREATE creates the service for the binding. The extra startService keeps it
		// started after an unbind.
		s_isBind = mUniSDKInstance.getContext().bindService(intent, conn, mUniSDKInstance.getContext().BIND_AUTO_CREATE);
		mUniSDKInstance.getContext().startService(intent);

		intent = new Intent(mUniSDKInstance.getContext(),LocationService.class);
		s_locIsBind = mUniSDKInstance.getContext().bindService(intent, locationconn, mUniSDKInstance.getContext().BIND_AUTO_CREATE);
		mUniSDKInstance.getContext().startService(intent);

	}

	@UniJSMethod(uiThread = true)
	public void  stopStep(){
		// Only connections that were bound are unbound; unbinding an unregistered connection
		// throws IllegalArgumentException. The services were also started, so unbinding alone does
		// not stop them.
		if( s_isBind) {
			mUniSDKInstance.getContext().unbindService(conn);
			s_isBind = false;
			s_stepService = null;
		}
		if( s_locIsBind ){
			mUniSDKInstance.getContext().unbindService(locationconn);
			s_locIsBind = false;
			s_locationService = null;
		}

		s_jsCallback = null;
		s_jsErrorCallback = null;
	}

	@UniJSMethod(uiThread = true)
	public void  updateNotify(String title){
		if (s_stepService!=null){
			// initNotify runs before every update. Nothing happens while the step service is not
			// connected.
			s_stepService.initNotify();
			s_stepService.updateNotification(title);

		}

	}


	@UniJSMethod(uiThread = true)
	public void  isSportPermission(UniJSCallback callback){
		JSONObject data = execJSCall("isSportPermission");
		// Status 1 means the permission is missing; 0 means it is granted.
		int status = HFHelp.isSportPermission(mUniSDKInstance.getContext())==false ? 1 : 0;
		data.put("status",status);
		callback.invoke(data);
	}

	@UniJSMethod(uiThread = true)
	public void  requestSport(UniJSCallback callback){
		JSONObject data = execJSCall("requestSport");
		HFHelp.requestSport(new UpdateCallBack() {
			@Override
			public void updateStepCount(double time, int stepCount) {

			}

			@Override
			public void updateDistance(double time) {

			}

			@Override
			public void Error(int status) {
				// Replies once with invoke, passing on the status given to Error.
				if ( callback!=null){
					JSONObject data = execJSCall("requestSport");
					data.put("result",true);
					data.put("status",status);

					callback.invoke(data);
				}
			}

			@Override
			public void Log(String log) {

			}
		});
	}


	@UniJSMethod(uiThread = true)
	public void  isIgnoredPower(UniJSCallback callback){
		// Same Activity cast as in HFHelpModule: a non-Activity host context throws.
		int  result = HFHelp.isIgnoredPower((Activity) mUniSDKInstance.getContext());
		JSONObject data = execJSCall("isIgnoredPower");
		data.put("result", result);
		callback.invoke(data);
	}

	@UniJSMethod(uiThread = true)
	public void  ignoredPower(){
		HFHelp.ignoreBatteryOptimization((Activity) mUniSDKInstance.getContext());
	}

	@UniJSMethod(uiThread = true)
	public void  getStepCount(UniJSCallback callback){
		JSONObject data = execJSCall("queryStepCounter");

		// Result false means the step service has not connected yet or was unbound by stopStep.
		if ( s_stepService != null ){
			data.put("result",true);
			data.put("stepCount",s_stepService.getStepCount());
			callback.invoke(data);
		}else{
			data.put("result",false);
			callback.invoke(data);
		}


	}

	@UniJSMethod(uiThread = true)
	public void  clearStep(UniJSCallback callback){

		JSONObject data = execJSCall("clearStep");

		if ( s_stepService != null ){
			s_stepService.clearStep();
			data.put("result",true);
			callback.invoke(data);
		}else{
			data.put("result",false);
			callback.invoke(data);
		}

	}

	@UniJSMethod(uiThread = true)
	public void  startRecordStep(UniJSCallback callback){

		JSONObject data = execJSCall("recordStep");

		if ( s_stepService != null ){
			data.put("result",true);
			// The baseline is StepDataImp's total, not the service's count, and this reply always
			// reports 0. Example: total 1200 here and 1350 later makes getRecordStep return 150.
			s_recordStep =  StepDataImp.getTotalStep();
			data.put("stepCount",0);
			callback.invoke(data);
		}else{
			data.put("result",false);
			callback.invoke(data);
		}

	}

	@UniJSMethod(uiThread = true)
	public void  getRecordStep(UniJSCallback callback){

		JSONObject data = execJSCall("recordStepCount");

		if ( s_stepService != null ){
			data.put("result",true);
			// If startRecordStep never ran, the baseline is 0 and the whole total is returned.
			data.put("stepCount",StepDataImp.getTotalStep() - s_recordStep);
			callback.invoke(data);
		}else{
			data.put("result",false);
			callback.invoke(data);
		}


	}


	@UniJSMethod(uiThread = true)
	public void  gotoGPS(UniJSCallback callback){

		JSONObject data = execJSCall("gotoGPS");

		// The reply's result mirrors the boolean from gpsSettins.
		if ( HFHelp.gpsSettins((Activity) mUniSDKInstance.getContext()) ){
			data.put("result",true);
			callback.invoke(data);
		}else{
			data.put("result",false);
			callback.invoke(data);
		}

	}

	@UniJSMethod(uiThread = true)
	public void  gotoSettings(){

		PermissionUtils.launchAppDetailsSettings();

	}

	@UniJSMethod(uiThread = true)
	public void  startRun(UniJSCallback callback){
		JSONObject data = execJSCall("startRun");
		if ( s_locationService!=null ){
			// Location is set up on the first run only. Any nonzero code fails the call, and only
			// NO_PERMISSION also requests location permission.
			if ( s_locationService.isInit==false ) {
				int nRet =  s_locationService.InitLoction();
				if ( nRet!=0  ){
					// location permission missing, ask for it
					if ( nRet==LocationService.NO_PERMISSION ){
						HFHelp.requestLoction(s_UpdateCallBack);
					}
					data.put("result",false);
					callback.invoke(data);
					return ;
				}
			}

			// Starting while a run is active reports success and leaves the current run alone.
			if ( s_locationService.isRuning() ){
				data.put("result",true);
				callback.invoke(data);
				return;
			}

			// The run is started with the current total step count.
			int nStep = StepDataImp.getTotalStep();
			s_locationService.StartRun(nStep);
			data.put("result",true);
			callback.invoke(data);
		}else{
			data.put("result",false);
			callback.invoke(data);
		}

	}

	@UniJSMethod(uiThread = true)
	public void  stopRun(UniJSCallback callback){

		JSONObject data = execJSCall("StopRun");

		if ( s_locationService!=null ){
			// Called without checking isRuning, unlike getDistance; result is true whenever the
			// service is connected.
			s_locationService.StopRun();
			data.put("result",true);
			callback.invoke(data);
		}else{
			data.put("result",false);
			callback.invoke(data);
		}

	}

	@UniJSMethod(uiThread = true)
	public void  getDistance(UniJSCallback callback){

		JSONObject data = execJSCall("queryDistance");

		// Distance is reported only while a run is active; after stopRun the reply is result
		// false.
		if ( s_locationService!=null && s_locationService.isRuning() ){
			data.put("result",true);
			data.put("distance",s_locationService.distance());
			callback.invoke(data);
		}else{
			data.put("result",false);
			callback.invoke(data);
		}
	}



	@Override
	public void onActivityDestroy() {
		// The static connections would otherwise stay bound to the destroyed host context, so they
		// are unbound here.
		super.onActivityDestroy();
		stopStep();
	}
}
