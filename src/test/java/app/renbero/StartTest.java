package app.renbero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import app.renbero.Ui.Activities.GuideActivity;
import app.renbero.Ui.Activities.HomeCustomerActivity;

import org.junit.Test;

public class StartTest extends AppTest {

    @Test
    public void firstRunSavesInstallAndOpensGuide() {
        Activity screen = launch(null);
        assertEquals(GuideActivity.class, screen.getClass());
        assertTrue(app.getSharedPreferences(app.getPackageName() + "_preferences", 0).getString("install", "").contains("Categories"));
    }

    @Test
    public void storedUserOpensHome() {
        signedIn(CUSTOMER);
        Activity screen = launch(null);
        assertEquals(HomeCustomerActivity.class, screen.getClass());
    }
}
