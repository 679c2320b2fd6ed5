package co.tallato.sdk

import co.tallato.sdk.model.securityquestions.SecurityQuestionInfo
import org.junit.Assert.assertEquals
import org.junit.Test

/**
 * The security-question form takes chosen questions out of the list of all questions with
 * `minus()`; a chosen question still counts as the same one once it carries an answer.
 */
class SecurityQuestionInfoTest {

    @Test
    fun minusDropsChosenQuestionsWhateverTheirAnswer() {
        val all = listOf(
            SecurityQuestionInfo(1, "First pet?"),
            SecurityQuestionInfo(2, "Home town?"),
            SecurityQuestionInfo(3, "First school?")
        )
        // The user's saved questions arrive as other objects, one already answered.
        val chosen = listOf(
            SecurityQuestionInfo(1, "First pet?", "Rex"),
            SecurityQuestionInfo(2, "Home town?")
        )

        assertEquals(listOf(SecurityQuestionInfo(3, "First school?")), all.minus(chosen))
    }
}
