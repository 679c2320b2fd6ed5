/*
 * Hosts the block or unblock card screen, titling the toolbar and handing the fragment all of the
 * intent's extras as its arguments, which is where the fragment reads "fare_media" from.
 */
package co.tallato.manage.block_unblock_card

import android.os.Bundle
import co.tallato.base.ToolbarActivity
import co.tallato.widgets.util.replaceFragment
import org.octa.tallato.R

open class BlockUnblockCardActivity : ToolbarActivity() {
    override fun getLayoutRes(): Int = R.layout.activity_card_action

    /**
     * Subclasses override this to supply another fragment. The getter builds a new instance on
     * every read.
     */
    open val fragment: BlockUnblockCardFragment
        get() = BlockUnblockCardFragment.newInstance()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val extras = intent.extras
        setToolbarTitle(extras?.getString("title"))
        fragment.apply {
            arguments = this@BlockUnblockCardActivity.intent.extras
        }.also {
            replaceFragment(it, R.id.container)
        }
    }
}
