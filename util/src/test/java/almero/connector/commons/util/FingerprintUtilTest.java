/*
 * Pins FingerprintUtil.percentageOfRows, which is expected to give the share of totalRows that
 * maxRows makes as a percentage rounded up at five decimals (10000 of 30000 gives 33.33334),
 * capped at 100 and floored at 0.
 */
package almero.connector.commons.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class FingerprintUtilTest {

    private static String percentage(long maxRows, long totalRows) {
        return FingerprintUtil.percentageOfRows(maxRows, totalRows).toPlainString();
    }

    @Test
    void percentageOfRowsRoundsUpCapsAndClamps() {
        assertEquals("33.33334", percentage(10000, 30000));
        assertEquals("0.00001", percentage(1, 100000000));
        assertEquals("100", percentage(10000, 30));
        assertEquals("0", percentage(-5, 100));
        assertEquals("100", percentage(1, -7));
    }

    @Test
    void oneArgumentFormUsesTenThousandRows() {
        // The one-argument form takes the total with maxRows fixed at 10000, so 20000 rows give
        // 10000/20000 = 50.
        assertEquals("50", FingerprintUtil.percentageOfRows(20000L).toPlainString());
        assertEquals("100", FingerprintUtil.percentageOfRows(10000L).toPlainString());
    }
}
