// Stand-in for the uni-app/Weex host (not served): reads the plug-in config, starts the hooks classes, registers the
// listed modules and components, creates them by name for an instance bound to an Activity, calls their annotated
// methods by name with JSON arguments, hands callbacks to the JS side and passes Activity results and permission
// results on.
package host;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import io.dcloud.feature.uniapp.AbsSDKInstance;
import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;
import io.dcloud.feature.uniapp.ui.component.AbsVContainer;
import io.dcloud.feature.uniapp.ui.component.UniComponent;
import io.dcloud.weex.AppHookProxy;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Map;

public class PluginHost {
    public static final String CONFIG = "dcloud_uniplugins.json";

    /** Where the JS side receives what plug-ins send back. */
    public interface JsSide extends AbsSDKInstance.GlobalEventListener {
        void onCallback(String id, Object data, boolean keepAlive);
    }

    private final JsSide js;
    private final UniSDKInstance instance;
    private final Map<String, Object> modules = new LinkedHashMap<>();
    private final Map<String, UniComponent<?>> components = new LinkedHashMap<>();
    private final ViewGroup root;

    public PluginHost(Activity activity, ViewGroup root, JsSide js) {
        this.js = js;
        this.root = root;
        this.instance = new UniSDKInstance(activity, js);
    }

    /** Reads the plug-in config, registers its modules and components and calls each hooks class's onCreate. */
    public static void start(Application application) throws Exception {
        JSONObject config;
        try (InputStream in = application.getAssets().open(CONFIG)) {
            config = JSON.parseObject(new String(in.readAllBytes(), "UTF-8"));
        }
        for (Object item : config.getJSONArray("nativePlugins")) {
            // Like the host, a plug-in that fails to load is logged and the others still start.
            try {
                startPlugin(application, (JSONObject) item);
            } catch (Exception | LinkageError e) {
                e.printStackTrace();
            }
        }
    }

    private static void startPlugin(Application application, JSONObject plugin) throws Exception {
        {
            JSONArray entries = plugin.getJSONArray("plugins");
            for (int i = 0; entries != null && i < entries.size(); i++) {
                JSONObject entry = entries.getJSONObject(i);
                Class<?> type = Class.forName(entry.getString("class"));
                if ("component".equals(entry.getString("type"))) {
                    WXSDKEngine.registerComponent(entry.getString("name"), type);
                } else {
                    WXSDKEngine.registerModule(entry.getString("name"), type);
                }
            }
            String hooks = plugin.getString("hooksClass");
            if (hooks != null) {
                ((AppHookProxy) Class.forName(hooks).getDeclaredConstructor().newInstance()).onCreate(application);
            }
        }
    }

    /** Calls a module method by name; the module is created for this instance on first use. */
    public Object callModule(String name, String method, JSONArray args) throws Exception {
        Object module = modules.get(name);
        if (module == null) {
            Class<?> type = WXSDKEngine.getModuleClass(name);
            if (type == null) {
                throw new IllegalArgumentException("no module registered as " + name);
            }
            module = type.getDeclaredConstructor().newInstance();
            if (module instanceof UniModule) {
                ((UniModule) module).mUniSDKInstance = instance;
                ((UniModule) module).mWXSDKInstance = instance;
            }
            if (module instanceof WXModule) {
                ((WXModule) module).mWXSDKInstance = instance;
            }
            modules.put(name, module);
        }
        return call(module, name, method, args);
    }

    /** Calls a component method by name; the component is created and mounted under ref on first use. */
    public Object callComponent(String name, String ref, String method, JSONArray args) throws Exception {
        UniComponent<?> component = components.get(ref);
        if (component == null) {
            Class<?> type = WXSDKEngine.getComponentClass(name);
            if (type == null) {
                throw new IllegalArgumentException("no component registered as " + name);
            }
            component = (UniComponent<?>) type
                    .getConstructor(UniSDKInstance.class, AbsVContainer.class, AbsComponentData.class)
                    .newInstance(instance, new AbsVContainer(root), new AbsComponentData(ref));
            component.createView();
            components.put(ref, component);
        }
        return call(component, name, method, args);
    }

    public UniComponent<?> getComponent(String ref) {
        return components.get(ref);
    }

    /** Passes an Activity result to every module of this instance. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (Object module : modules.values()) {
            if (module instanceof UniModule) {
                ((UniModule) module).onActivityResult(requestCode, resultCode, data);
            } else if (module instanceof WXModule) {
                ((WXModule) module).onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /** Passes an Activity's permission results to every module of this instance. */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (Object module : modules.values()) {
            if (module instanceof UniModule) {
                ((UniModule) module).onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    private Object call(Object target, String name, String methodName, JSONArray args) throws Exception {
        JSONArray given = args == null ? new JSONArray() : args;
        for (Method method : target.getClass().getMethods()) {
            if (!method.getName().equals(methodName)
                    || (!method.isAnnotationPresent(UniJSMethod.class) && !method.isAnnotationPresent(JSMethod.class))) {
                continue;
            }
            Class<?>[] types = method.getParameterTypes();
            Object[] values = new Object[types.length];
            int next = 0;
            for (int i = 0; i < types.length; i++) {
                // A callback parameter takes no JS argument here and gets an ID made of the module
                // name, method name and parameter index, unlike Weex, where the JS side passes
                // each callback's ID in that argument's place.
                if (JSCallback.class.isAssignableFrom(types[i])) {
                    values[i] = callback(name + "." + methodName + "#" + i);
                } else {
                    Object arg = next < given.size() ? given.get(next) : null;
                    next++;
                    values[i] = arg == null ? defaultValue(types[i])
                            : JSON.parseObject(JSON.toJSONString(arg), method.getGenericParameterTypes()[i]);
                }
            }
            // The method runs on the caller's thread here whatever its annotation's uiThread says,
            // unlike Weex, which runs uiThread methods on the main thread.
            return method.invoke(target, values);
        }
        throw new NoSuchMethodException(name + " has no JS method " + methodName);
    }

    private UniJSCallback callback(final String id) {
        return new UniJSCallback() {
            @Override
            public void invoke(Object data) {
                js.onCallback(id, data, false);
            }

            @Override
            public void invokeAndKeepAlive(Object data) {
                js.onCallback(id, data, true);
            }
        };
    }

    private static Object defaultValue(Class<?> type) {
        if (type == boolean.class) {
            return false;
        }
        return type.isPrimitive() ? JSON.parseObject("0", type) : null;
    }
}
