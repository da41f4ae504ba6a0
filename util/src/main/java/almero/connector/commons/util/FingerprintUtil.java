package almero.connector.commons.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

import org.jetbrains.annotations.NotNull;

public class FingerprintUtil {

    /**
     * Default maximum number of rows analyzed for fingerprint calculation.
     */
    public final static long DEFAULT_FINGERPRINT_MAX_ROWS = 10000;

    /**
     * Calculates the percentage that represent {@code fingerprintMaxRows} in {@code totalNbRows}
     * computed as {@code fingerprintMaxRows * 100 / totalNbRows}, rounded up to 5 decimals.
     * A {@code totalNbRows} below 1 is treated as 1.
     *
     * @param fingerprintMaxRows maximum number of rows analyzed for fingerprint calculation.
     * @param totalNbRows total number of table rows.
     * @return result as a percentage in [0, 100]
     */
    public static BigDecimal percentageOfRows(@NotNull Long fingerprintMaxRows, @NotNull Long totalNbRows) {
        // Rounding up keeps a nonzero sample from showing as 0. For example, 10000 of 30000 rows
        // gives 33.33334. Totals of 0 give 1000000, which is capped at 100, and negative limits
        // give 0. stripTrailingZeros turns 50.00000 into 5E+1, so use toPlainString() for display.
        return new BigDecimal(fingerprintMaxRows)
                .multiply(BigDecimal.valueOf(100L))
                .divide(BigDecimal.valueOf(totalNbRows).max(BigDecimal.ONE), 5, RoundingMode.UP)
                .max(BigDecimal.ZERO)
                .min(BigDecimal.valueOf(100L))
                .stripTrailingZeros();
    }

    /**
     * Calculates the percentage that represent {@code DEFAULT_FINGERPRINT_MAX_ROWS} in {@code totalNbRows}
     * computed as {@code DEFAULT_FINGERPRINT_MAX_ROWS * 100 / totalNbRows}.
     *
     * @param totalNbRows total number of table rows.
     * @return result as a percentage in [0, 100]
     * @see #percentageOfRows(Long, Long) Similar but with explicit fingerprint max rows
     */
    public static BigDecimal percentageOfRows(@NotNull Long totalNbRows) {
        // For example, 20000 total rows gives 50, and 10000 or fewer rows gives 100.
        return percentageOfRows(DEFAULT_FINGERPRINT_MAX_ROWS, totalNbRows);
    }
}
