package co.tallato.domain.repository

import co.tallato.domain.model.common.BMResponse
import co.tallato.domain.model.credit_pass.CreditPassRequest

interface CreditPassRepository : Repository {
    /**
     * Credits the passes, the deep link's token vouching for them; the answer's data holds them,
     * and those kept on this device are saved in it.
     */
    suspend fun creditPass(creditPassRequest: CreditPassRequest, deeplinkJwtToken: String): BMResponse
}
