/*
 * Draws the app's top bar and its text field. SearchAppBar only lays out a row holding the premium
 * button, the field, the coin counter and the menu button. It keeps no state: the query comes in
 * from the caller and every edit goes back out through onQueryChange. SearchTextField decides on
 * each recomposition whether the field is an editable search box or a disabled title, depending on
 * whether currentScreen is a NavItem.Search. keyboardVisibilityAsState turns the IME bottom inset
 * into Opened or Closed, and the field drops focus when it becomes Closed.
 */
package app.navigation

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.ime
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import app.resources.icons.Res
import app.resources.icons.ic_launcher_foreground
import app.resources.icons.premium
import home.NavItem
import org.jetbrains.compose.resources.painterResource
import ui.about.AppTheme
import ui.about.SparkCoinContainer

/**
 * This is the top bar with an optional premium button, the search field or current screen title, a
 * coin counter and a menu button.
 */
@Composable
fun SearchAppBar(
    currentScreen: NavItem,
    query: TextFieldValue,
    sparkCoins: Int?,
    showPaymentButton: Boolean,
    launchPaymentSheet: () -> Unit,
    onQueryChange: (TextFieldValue) -> Unit,
    openSparkPurchaseSheet: (String) -> Unit,
    modifier: Modifier = Modifier,
    onMenuClick: () -> Unit,
) {
    // The caller's modifier sits between the empty pointerInput and fillMaxWidth. Padding that the
    // caller passes in therefore narrows the width that fillMaxWidth then fills.
    Column(
        modifier = Modifier
            .pointerInput(Unit) { }
            .then(modifier)
            .fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The fixed 12dp sides and 16dp top and bottom are added inside whatever the caller's
        // modifier applies. Vertical centring lines the buttons up with the middle of the text
        // field.
        Row(
            modifier = Modifier.padding(start = 12.dp, top = 16.dp, end = 12.dp, bottom = 16.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {

            // The premium button animates in and out, so the search field's width shifts with it.
            AnimatedVisibility(showPaymentButton) {

                // The click goes straight to launchPaymentSheet. Whether the button is shown at
                // all is decided by the caller through showPaymentButton.
                IconButton(
                    onClick = launchPaymentSheet
                ) {
                    // The premium drawable has no content description, so accessibility services
                    // treat the button as decorative.
                    Icon(
                        painter = painterResource(Res.drawable.premium),
                        contentDescription = null
                    )
                }
            }

            // Weight 1 gives the field whatever width the fixed-size buttons leave.
            SearchTextField(
                query = query,
                onQueryChange = onQueryChange,
                modifier = Modifier.weight(1f),
                currentScreen = currentScreen,
            )
            // The count is passed on as nullable, so SparkCoinContainer decides how a missing
            // balance looks. Its String callback is forwarded unchanged to openSparkPurchaseSheet.
            SparkCoinContainer(
                count = sparkCoins,
                openSparkPurchaseSheet = openSparkPurchaseSheet
            )

            // This button is last in the row at its natural size. It stays at the right edge while
            // the weighted field absorbs the width change from the premium button.
            IconButton(
                onClick = onMenuClick
            ) {
                Icon(
                    imageVector = Icons.Default.Menu,
                    contentDescription = null
                )
            }
        }
    }
}

/** Sub-composable to encapsulate the search [TextField] element */
@Composable
fun SearchTextField(
    query: TextFieldValue,
    onQueryChange: (TextFieldValue) -> Unit,
    modifier: Modifier = Modifier,
    currentScreen: NavItem,
) {
    // The caller's modifier comes first. In SearchAppBar, weight(1f) therefore sizes the slot, and
    // the 12dp start padding is taken out of that slot rather than added to it.
    Row(
        modifier = modifier.padding(start = 12.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Delegating with by means the LaunchedEffect below is keyed on the enum value, not on the
        // State object.
        val isKeyboardVisible by keyboardVisibilityAsState()
        // The same focus manager serves both the keyboard-closed effect and the Search IME action,
        // and both only clear focus.
        val focusManager = LocalFocusManager.current

        // Drop the focus once the keyboard has been dismissed
        LaunchedEffect(isKeyboardVisible) {
            // This also runs on first composition while the keyboard is closed, which just clears
            // focus that nothing holds yet.
            if (isKeyboardVisible == KeyboardState.Closed) focusManager.clearFocus()
        }

        // The is check means any NavItem.Search value turns on search mode. Every other screen
        // shows its name and disables editing.
        val isSearchMode = currentScreen is NavItem.Search
        // In search mode the caret is always forced to the end of the text. For example, "cat"
        // becomes selection 3..3, so any cursor move is undone on the next recomposition. Outside
        // search mode the query is ignored and the screen name is shown instead.
        val displayQuery =
            if (isSearchMode) query.copy(selection = TextRange(query.text.length))
            else TextFieldValue(currentScreen.name)

        // This 80% alpha of textPrimary is used as the colour in textStyle below.
        val placeholderTextColor = AppTheme.colors.textPrimary.copy(alpha = 0.8f)
        // The style is bodyLarge with that colour, so typed text and the placeholder share the
        // same type size.
        val textStyle = MaterialTheme.typography.bodyLarge.copy(color = placeholderTextColor)
        // Every container and indicator colour is transparent. The field shows no filled
        // background or underline in the focused, unfocused, disabled or error state, so it blends
        // into the bar.
        val colors = TextFieldDefaults.colors(
            focusedTextColor = AppTheme.colors.textPrimary,
            focusedContainerColor = Color.Transparent,
            unfocusedContainerColor = Color.Transparent,
            disabledContainerColor = Color.Transparent,
            focusedIndicatorColor = Color.Transparent,
            unfocusedIndicatorColor = Color.Transparent,
            disabledIndicatorColor = Color.Transparent,
            errorIndicatorColor = Color.Transparent,
        )
        // The field is editable only in search mode. The Search IME action just drops focus
        // because every keystroke already goes out through onQueryChange.
        TextField(
            value = displayQuery,
            onValueChange = onQueryChange,
            enabled = isSearchMode,
            readOnly = false,
            textStyle = textStyle,
            placeholder = {
                val name = if (isSearchMode) "Tap to search" else currentScreen.name.uppercase()
                Text(
                    name.uppercase(),
                    color = AppTheme.colors.textPrimary.copy(alpha = 0.8f),
                    style = MaterialTheme.typography.bodyLarge
                )
            },
            leadingIcon = {
                when {
                    // Search turns into Clear once any text is typed. Clear sends an empty value
                    // with the caret at 0.
                    isSearchMode -> if (query.text.isEmpty()) {
                        // The Search icon has no click handler. With an empty query, editing
                        // starts by tapping the field itself.
                        Icon(
                            imageVector = Icons.Default.Search,
                            contentDescription = "Search",
                            tint = Color.White.copy(alpha = 0.8f)
                        )
                    } else {
                        // Only the icon is clickable, not the whole leading slot. TextFieldValue()
                        // carries empty text, so the Search icon returns on the next
                        // recomposition.
                        Icon(
                            imageVector = Icons.Default.Clear,
                            contentDescription = "Clear",
                            modifier = Modifier.clickable { onQueryChange(TextFieldValue()) },
                            tint = Color.White.copy(alpha = 0.8f)
                        )
                    }

                    else -> Icon(
                        painter = painterResource(Res.drawable.ic_launcher_foreground),
                        contentDescription = "Lumio",
                        modifier = Modifier.size(52.dp),
                        tint = Color.White.copy(alpha = 0.8f)
                    )
                }
            },

            singleLine = true,
            keyboardActions = KeyboardActions(onSearch = { focusManager.clearFocus() }),
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
            colors = colors,
            modifier = Modifier.fillMaxWidth()
        )
    }
}

/** Tracks whether the software keyboard is shown, based on the bottom IME inset. */
@Composable
fun keyboardVisibilityAsState(): State<KeyboardState> {
    // Reading the IME inset here recomposes whenever it changes. Any nonzero bottom inset counts
    // as Opened, so the state flips as soon as the keyboard starts sliding in.
    val isImeVisible = WindowInsets.ime.getBottom(LocalDensity.current) > 0
    // rememberUpdatedState gives callers a State to delegate with by. Collapsing the inset to two
    // values means anything keyed on it reacts only when the keyboard crosses zero height, not on
    // every frame of its slide.
    return rememberUpdatedState(if (isImeVisible) KeyboardState.Opened else KeyboardState.Closed)
}

/** Whether the software keyboard is shown. */
enum class KeyboardState { Opened, Closed }
