package androidx.navigation

import android.content.Intent
import android.view.View
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.HomeCustomizeActivity
import jp.co.fenrovex.bsd.ad.pixmaprint.view.fragment.SelectFragment

// Runs the click action picked by kind. Kind 3 casts target to SelectFragment and opens the home
// menu customization.
class HomeCustomizeClickListener(val target: Any, val kind: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (kind) {
            3 -> {
                val fragment = target as SelectFragment
                fragment.startActivity(Intent(fragment.requireActivity(), HomeCustomizeActivity::class.java))
            }
        }
    }
}
