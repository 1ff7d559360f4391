// Stand-in for the generated data type of the vault session query.
package schema;

import com.belnorex.graphql.core.Operation;

public final class SessionQueryData implements Operation<SessionQueryData> {
}
