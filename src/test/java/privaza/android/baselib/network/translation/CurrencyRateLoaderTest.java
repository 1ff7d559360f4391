/*
 * Checks CurrencyRateLoader against the currency tables on the StandInServer. The base url comes
 * from the CURRENCY_VALUES_URL preference and the base currency is USD. The rate of the selected
 * currency, or of the currency passed under "ID", is updated in the model and stored in
 * preferences. A code missing from the table keeps its rate, a missing table ends in an error, and
 * unparsable text makes parseRates return null and send a report to /errors.
 */
package privaza.android.baselib.network.translation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import privaza.android.baselib.model.CurrencyModel;
import privaza.android.baselib.utils.AppConfig;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class CurrencyRateLoaderTest {

    private Context context;
    private SharedPreferences preferences;

    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.startOnce();
    }

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        // Reset before every test because aFailedResponseEndsInAnError points it at a missing
        // path.
        preferences.edit().putString("CURRENCY_VALUES_URL", "http://localhost:8089/currency/").commit();
        AppConfig.clientBasicInfo.setCurrency("USD");
    }

    private static CurrencyModel currency(String code, double rate) {
        CurrencyModel currency = new CurrencyModel();
        currency.setCurrency_code(code);
        currency.setRate(rate);
        return currency;
    }

    @Test
    public void fetchesTheRateOfTheSelectedCurrencyAndStoresIt() {
        CurrencyModel euro = currency("EUR", 1);
        AppConfig.clientBasicInfo.setSelectedCurrency(euro);

        // With a null bundle, the currency selected in AppConfig is the one updated, as the change
        // to euro's rate shows.
        Bundle result = new CurrencyRateLoader(context, null).fetchCurrencyRates().blockingFirst();

        assertNotNull(result);
        assertEquals(0.92, euro.getRate(), 1e-9);
        // The rate is stored as text under the code followed by CURRENCY_RATE, so EUR goes to
        // "EURCURRENCY_RATE" with "0.92".
        assertEquals("0.92", preferences.getString("EURCURRENCY_RATE", ""));
    }

    @Test
    public void aCurrencyMissingFromTheTableKeepsItsRateAndStillSucceeds() {
        Bundle bundle = new Bundle();
        CurrencyModel unknown = currency("XYZ", 3);
        bundle.putParcelable("ID", unknown);

        Bundle result = new CurrencyRateLoader(context, bundle).fetchCurrencyRates().blockingFirst();

        // The rate of 3 must survive both in the reply bundle and in the model that was passed in,
        // and the call must still emit.
        assertEquals(3, ((CurrencyModel) result.getParcelable("ID")).getRate(), 0);
        assertEquals(3, unknown.getRate(), 0);
    }

    @Test
    public void aFailedResponseEndsInAnError() {
        // Points the loader at a path with no table, so the request fails.
        preferences.edit().putString("CURRENCY_VALUES_URL", "http://localhost:8089/cdn/missing/").commit();
        Bundle bundle = new Bundle();
        bundle.putParcelable("ID", currency("EUR", 1));

        new CurrencyRateLoader(context, bundle).fetchCurrencyRates().test().assertNoValues().assertError(Throwable.class);
    }

    @Test
    public void unparsableRatesAreReportedToTheErrorServer() throws Exception {
        // Gives the report a value the polling loop below can search for.
        AppConfig.clientBasicInfo.setApp_id("report-app");
        Bundle bundle = new Bundle();
        bundle.putParcelable("ID", currency("EUR", 1));

        assertNull(new CurrencyRateLoader(context, bundle).parseRates("not json"));

        String reports = "";
        // The report is sent asynchronously. The loop polls up to 100 times at 50 ms, idling the
        // main looper and reading the /errors listing until the app id appears in it.
        for (int i = 0; i < 100 && !reports.contains("report-app"); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
            reports = new String(new java.net.URL("http://localhost:8089/errors").openStream().readAllBytes());
        }
        assertTrue(reports.contains("CurrencyRateLoader"));
    }
}
