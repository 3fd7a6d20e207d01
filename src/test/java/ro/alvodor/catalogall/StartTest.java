package ro.alvodor.catalogall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ro.alvodor.catalogall.activities.Master;
import ro.alvodor.catalogall.fragments.CatalogsListFragment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startOpensMasterOnCatalogsList() {
        Master master = AppRobot.start().get();
        Fragment content = master.getFragmentManager().findFragmentById(R.id.frag_content);
        assertTrue(String.valueOf(content), content instanceof CatalogsListFragment);
        assertEquals("Catalogs", String.valueOf(master.getActionBar().getTitle()));
    }
}
