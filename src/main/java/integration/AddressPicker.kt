package integration

import android.app.Activity
import android.content.Intent
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import com.valbenor.app.project.activity.address.MapActivity
import com.valbenor.app.project.bean.SuggestionAddressBean
import java.util.concurrent.atomic.AtomicInteger

/**
 * Picks an address on the map screen (MapActivity) and gives it back to the caller.
 */
object AddressPicker {

    /**
     * Each call registers under a new key, so overlapping picks never share a callback.
     */
    private val nextKey = AtomicInteger()

    /**
     * Opens the map screen; when a place is chosen there, [onPicked] gets it. Leaving the map
     * screen without a choice calls nothing.
     */
    fun pick(activity: ComponentActivity, onPicked: (SuggestionAddressBean) -> Unit) {
        // Declared before register so the callback can reach its own launcher.
        var launcher: ActivityResultLauncher<Intent>? = null
        // A registration made directly on the registry isn't tied to a lifecycle. It stays until
        // unregister, which the callback does after its one result.
        launcher = activity.activityResultRegistry.register(
            "integration.AddressPicker#" + nextKey.getAndIncrement(),
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            launcher?.unregister()
            val picked = result.data?.getSerializableExtra("addressItem") as? SuggestionAddressBean
            // Both a cancelled screen and a missing or wrongly typed extra end here without a
            // call.
            if (result.resultCode == Activity.RESULT_OK && picked != null) {
                onPicked(picked)
            }
        }
        launcher.launch(MapActivity.createIntent(activity))
    }
}
