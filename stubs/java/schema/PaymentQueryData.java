// Stand-in for the generated data type of the payment query.
package schema;

import com.belnorex.graphql.core.Operation;

public final class PaymentQueryData implements Operation<PaymentQueryData> {
}
