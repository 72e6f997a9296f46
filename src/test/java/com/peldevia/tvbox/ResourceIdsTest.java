/*
 * Checks under Robolectric that numeric resource ids written as literals resolve in the test
 * application: the first loads as a drawable, and the other two report their resource type names
 * as drawable and id.
 */
package com.peldevia.tvbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import org.robolectric.RuntimeEnvironment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResourceIdsTest {
    @Test
    public void numericIdsInTheCodeResolve() {
        Context context = RuntimeEnvironment.getApplication();
        assertNotNull(context.getResources().getDrawable(2131230720, null));
        assertEquals("drawable", context.getResources().getResourceTypeName(2130968577));
        assertEquals("id", context.getResources().getResourceTypeName(2131034198));
    }
}
