/*
 * Runs at application start: overlays the bundled agconnect-services.json asset onto the Huawei
 * AGConnect configuration, then runs the CheckUtil check and stores its verdict and message in
 * CheckUtil's static fields, which TPNSModule reads before most SDK calls.
 */
package com.velrotor.tpns;

import android.app.Application;

import com.huawei.agconnect.config.AGConnectServicesConfig;
import com.velrotor.tpns.util.CheckUtil;

import io.dcloud.feature.uniapp.UniAppHookProxy;

import java.io.IOException;

/**
 * 应用生命周期代理类：加载华为 agconnect 配置并执行插件校验
 */
public class TPNSAppProxy implements UniAppHookProxy {

	@Override
	public void onCreate(Application application) {
		AGConnectServicesConfig config = AGConnectServicesConfig.fromContext(application);
		try {
			config.overlayWith(application.getAssets().open("agconnect-services.json"));
		} catch (IOException e) {
			// A missing or unreadable asset is only logged, and startup goes on with the
			// configuration read from the context.
			e.printStackTrace();
		}
		// Set to true before the check starts, so gated module methods behave as if the check
		// passed until the listener reports.
		CheckUtil.enable = true;
		CheckUtil.getInstance().check(application, new CheckUtil.OnResultListener() {
			@Override
			public void onResult(boolean enable, String msg) {
				CheckUtil.enable = enable;
				CheckUtil.msg = msg;
			}
		});
	}

	@Override
	public void onSubProcessCreate(Application application) {
		// 实现该方法，可以定义第三方sdk在其他子进程中被调用的初始化代码
	}

}
