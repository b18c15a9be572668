/*
 * SQLException carrying only a reason, with SQLSTATE fixed to HY000.
 */
package DalriNex;

import java.sql.SQLException;

public class SqlStateException extends SQLException {

    public SqlStateException(String reason) {
        super(reason, "HY000");
    }

}
