package com.rallato.app;

import static org.robolectric.shadow.api.Shadow.invokeConstructor;

import android.content.Context;
import android.content.res.Resources;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The support library's TintResources (every AppCompatActivity's resources) is made with the old Resources constructor,
 * which takes the system class loader. On a device that loader holds the framework; under Robolectric it holds the
 * plain android-all jar, so framework drawables named by class (the ProgressBar spinner) fail to inflate. This gives
 * it the sandbox's loader, as the framework's own Resources have.
 */
@Implements(className = "android.support.v7.widget.TintResources", isInAndroidSdk = false)
public class ShadowTintResources extends ShadowResources {
    @RealObject
    private Resources real;

    @Implementation
    protected void __constructor__(Context context, Resources res) {
        try {
            invokeConstructor(Class.forName("android.support.v7.widget.TintResources").asSubclass(Resources.class), real,
                    ClassParameter.from(Context.class, context), ClassParameter.from(Resources.class, res));
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        ReflectionHelpers.setField(Resources.class, real, "mClassLoader", Resources.class.getClassLoader());
    }
}
