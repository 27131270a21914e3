import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

/**
 * How a fragment is put into its container: Add stacks it over what is there, Replace removes
 * what is there first.
 */
enum class FragmentTransactionType { Add, Replace }

/**
 * Puts the fragment into the container with the given id. Committed allowing state loss, so a
 * call that arrives after onSaveInstanceState (an Rx result) does not throw.
 */
fun showFragment(activity: FragmentActivity, fragment: Fragment, tag: String?, type: FragmentTransactionType, containerId: Int) {
    val transaction = activity.supportFragmentManager.beginTransaction()
    when (type) {
        FragmentTransactionType.Add -> transaction.add(containerId, fragment, tag)
        FragmentTransactionType.Replace -> transaction.replace(containerId, fragment, tag)
    }
    transaction.commitAllowingStateLoss()
}

fun FragmentActivity.addFragment(fragment: Fragment, tag: String?, type: FragmentTransactionType, containerId: Int) {
    showFragment(this, fragment, tag, type, containerId)
}
