/*
 * Defines a modifier local carrying an optional RelocationParent, null unless provided.
 */
package viewport

import androidx.compose.ui.modifier.modifierLocalOf

internal object RequesterHolder {
    val provider = modifierLocalOf<RelocationParent?> { null }
}
