/*
 * A bottom sheet where the user picks remix styles, writes an optional prompt and chooses a Medium
 * or High strength before starting a generation. The main composable holds five remembered pieces
 * of state and reads and writes them through the small private helpers at the end of the file. A
 * prompt dialog is drawn beside the sheet whenever its flag is set. The prompt is typed into a
 * separate draft and copied into the saved prompt only when the dialog's Save is pressed. Generate
 * hands the selected styles, strength and saved prompt to onGenerate, then resetForm clears styles
 * and prompt and asks the caller to hide the sheet.
 */
package ui.about

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material3.BasicAlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.SegmentedButton
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SingleChoiceSegmentedButtonRow
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.generation.PromptStrength as Quality
import kotlinx.coroutines.launch
import platform.LocalLinkHandler as LocalUrlOpener

/**
 * The opt-ins cover the experimental Material 3 dialog, chip and segmented-button APIs and the
 * experimental FlowRow layout. sparkCoins is only displayed in the header. styles supplies one
 * chip per entry. onGenerate receives the chosen styles in tap order, the strength and the saved
 * prompt. onVisibleChange(false) is this composable's way of asking to be hidden.
 */
@OptIn(ExperimentalMaterial3Api::class, ExperimentalLayoutApi::class)
@Composable
fun RemixStyleSheet(
    sparkCoins: Int,
    styles: List<String>,
    onVisibleChange: (Boolean) -> Unit,
    onGenerate: (List<String>, Quality, String) -> Unit,
    modifier: Modifier = Modifier,
    openSparkPurchaseSheet: (Boolean) -> Unit
) {
    // Strength starts at High (see createQualityState). It is never reset by resetForm, so it
    // keeps its last choice between generations.
    val quality = rememberSaveable { createQualityState() }
    // Ordered list of the chosen style names, in the order they were tapped. A style is appended
    // only when it is absent, so the list never holds duplicates.
    val selectedStyles = rememberSaveable { createStylesState() }
    // Controls whether the prompt dialog below the sheet is composed at all.
    val promptDialogVisible = rememberSaveable { createPromptDialogState() }
    // The committed prompt that is sent to onGenerate. It changes only through the dialog's Save
    // or through resetForm.
    val prompt = rememberSaveable { createPromptState() }
    // Text being edited in the prompt dialog; copied into prompt on save
    val promptDraft = rememberSaveable { createPromptDraftState() }
    // Link handler taken from the composition. It is used by the info button, which calls open
    // inside a coroutine.
    val urlOpener = LocalUrlOpener.current
    val scope = rememberCoroutineScope()

    // Character limit shared by the Generate button, the Save button and the counter in the
    // dialog.
    val maxLength = 60
    // This is measured on the draft rather than the saved prompt. For example, a 61-character
    // draft gives true, which disables both Generate and Save, even while the dialog is closed.
    val hasLongPrompt = getPromptDraft(promptDraft).length > maxLength

    // Dismissing the sheet only reports onVisibleChange(false). Unlike Cancel, it does not clear
    // the styles or the prompt.
    BetterModalBottomSheet(
        onDismissRequest = { dismissSheet(onVisibleChange) },
        modifier = modifier
    ) {
        // Bottom padding equal to the navigation bar inset keeps the Cancel and Generate row clear
        // of the system bar.
        Column(
            modifier = Modifier.padding(
                bottom = WindowInsets.navigationBars.asPaddingValues().calculateBottomPadding()
            )
        ) {
            // Header row: a title block weighted to 0.8 of the width, then the coin balance, then
            // an info button.
            Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 10.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Column(
                    modifier = Modifier.weight(0.8f),
                    verticalArrangement = Arrangement.spacedBy(2.dp)
                ) {
                    Text(
                        text = "Configure Remix Style",
                        color = AppTheme.colors.textPrimary,
                        style = MaterialTheme.typography.titleMedium.copy(fontSize = 20.sp)
                    )
                    Text(
                        text = "This is a beta feature",
                        color = AppTheme.colors.textPrimary.copy(alpha = 0.6f),
                        style = MaterialTheme.typography.titleSmall.copy(fontSize = 12.sp)
                    )
                }
                // The purchase callback is always invoked with true from here.
                SparkCoinContainer(sparkCoins, openSparkPurchaseSheet = { openSparkPurchaseSheet(true) })
                // Opens an external page through the link handler. The call runs in a coroutine
                // from the remembered scope so it stays off the click handler itself.
                IconButton(onClick = { scope.launch { urlOpener.open("https://links.example/app") } }) {
                    Icon(Icons.Outlined.Info, contentDescription = null)
                }
            }

            // Three lazy items in a fixed order: style chips, the optional prompt and the strength
            // selector.
            LazyColumn(
                modifier = Modifier.wrapContentHeight(),
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(20.dp)
            ) {
                item {
                    Text(
                        text = "What do you want to see in your new wallpaper?",
                        color = AppTheme.colors.textPrimary,
                        style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.SemiBold)
                    )
                    Spacer(modifier = Modifier.height(5.dp))
                    FlowRow(
                        horizontalArrangement = Arrangement.spacedBy(4.dp),
                        verticalArrangement = Arrangement.spacedBy(0.dp)
                    ) {
                        // Selection is looked up by value. If styles contained the same name
                        // twice, both chips would show and toggle the same selection.
                        for (style in styles) {
                            val isSelected = getSelectedStyles(selectedStyles).contains(style)
                            // Selected and unselected chips use the same label colour. Only the
                            // container colour marks the selection.
                            val chipColors = FilterChipDefaults.filterChipColors(
                                containerColor = AppTheme.colors.cardBackground,
                                labelColor = AppTheme.colors.textSecondary,
                                iconColor = AppTheme.colors.textSecondary,
                                selectedContainerColor = AppTheme.colors.accent,
                                selectedLabelColor = AppTheme.colors.textSecondary
                            )
                            // Clicking toggles the style. Absent names are appended to the end and
                            // present names are removed, which keeps the list free of duplicates.
                            // For example, tapping B, then A, then B again yields [A].
                            FilterChip(
                                selected = isSelected,
                                onClick = {
                                    setSelectedStyles(
                                        selectedStyles,
                                        if (!getSelectedStyles(selectedStyles).contains(style)) {
                                            getSelectedStyles(selectedStyles) + style
                                        } else {
                                            getSelectedStyles(selectedStyles) - style
                                        }
                                    )
                                },
                                label = { Text(text = style) },
                                leadingIcon = if (!getSelectedStyles(selectedStyles).contains(style)) {
                                    { Icon(Icons.Default.Add, contentDescription = null) }
                                } else {
                                    // A selected chip drops its leading icon. An unselected one
                                    // shows the Add icon.
                                    null
                                },
                                colors = chipColors,
                                border = null
                            )
                        }
                    }
                }
                // Prompt row: a heading plus a button that opens the dialog. The saved prompt is
                // shown beneath once it is non-empty.
                item {
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(5.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(
                            text = "Add your own prompt (Optional)",
                            color = AppTheme.colors.textPrimary,
                            style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.SemiBold)
                        )
                        // Opening the dialog does not copy the saved prompt into the draft. The
                        // field shows whatever the draft last held.
                        IconButton(onClick = { setFlag(promptDialogVisible, true) }) {
                            // The icon switches from Add to Edit once a prompt has been saved. The
                            // matching text below serves as its content description.
                            val icon = when (getPrompt(prompt).length == 0) {
                                true -> Icons.Default.Add
                                false -> Icons.Default.Edit
                            }
                            val label = when (getPrompt(prompt).length == 0) {
                                true -> "Add"
                                false -> "Edit"
                            }
                            Icon(icon, contentDescription = label)
                        }
                    }
                    // Only the saved prompt appears here. Text still sitting in the draft is not
                    // shown.
                    if (getPrompt(prompt).length > 0) {
                        Text(text = getPrompt(prompt), color = AppTheme.colors.textSecondary)
                    }
                }
                item {
                    Text(
                        text = "How closely should the output match the original wallpaper's aesthetics & style?",
                        color = AppTheme.colors.textPrimary,
                        style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.SemiBold)
                    )
                    Spacer(modifier = Modifier.height(5.dp))
                    val segmentColors = SegmentedButtonDefaults.colors(
                        activeContainerColor = AppTheme.colors.accent,
                        activeContentColor = AppTheme.colors.textSecondary,
                        activeBorderColor = AppTheme.colors.surface,
                        inactiveContainerColor = AppTheme.colors.cardBackground,
                        inactiveContentColor = AppTheme.colors.textSecondary,
                        inactiveBorderColor = AppTheme.colors.border
                    )
                    // Single-choice row with exactly two segments. Only the outer corners are
                    // rounded, so the pair reads as one control.
                    SingleChoiceSegmentedButtonRow(modifier = Modifier.fillMaxWidth()) {
                        SegmentedButton(
                            selected = getQuality(quality) == Quality.Medium,
                            onClick = { setQuality(quality, Quality.Medium) },
                            shape = RoundedCornerShape(topStart = 12.dp, bottomStart = 12.dp),
                            colors = segmentColors,
                            label = { Text(text = "Medium") }
                        )
                        SegmentedButton(
                            selected = getQuality(quality) == Quality.High,
                            onClick = { setQuality(quality, Quality.High) },
                            shape = RoundedCornerShape(topEnd = 12.dp, bottomEnd = 12.dp),
                            colors = segmentColors,
                            label = { Text(text = "High") }
                        )
                    }
                }
            }

            Row(
                modifier = Modifier.fillMaxWidth().padding(end = 10.dp),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Cancel clears the styles and prompt and hides the sheet. The strength and the
                // draft keep their values.
                TextButton(
                    onClick = { resetForm(onVisibleChange, selectedStyles, prompt) },
                    colors = ButtonDefaults.textButtonColors(contentColor = AppTheme.colors.textSecondary)
                ) {
                    Text(text = "Cancel")
                }
                Spacer(modifier = Modifier.width(10.dp))
                // onGenerate must read the state before resetForm empties it. Otherwise it would
                // receive an empty style list and an empty prompt.
                EnhancedButton(
                    onClick = {
                        onGenerate(getSelectedStyles(selectedStyles), getQuality(quality), getPrompt(prompt))
                        resetForm(onVisibleChange, selectedStyles, prompt)
                    },
                    enabled = !hasLongPrompt
                ) {
                    Text(text = "Generate")
                }
            }
        }
    }

    // The dialog is composed outside the sheet's content, at the same level as the sheet, and only
    // while the flag is true.
    if (isPromptDialogVisible(promptDialogVisible)) {
        // The Surface below takes LocalContentColor.current as its content colour, so providing
        // the primary text colour here sets the dialog's default text and icon colour.
        CompositionLocalProvider(LocalContentColor provides AppTheme.colors.textPrimary) {
            // Dismissing the dialog hides it without copying the draft into the prompt.
            BasicAlertDialog(onDismissRequest = { setFlag(promptDialogVisible, false) }) {
                Surface(
                    shape = MaterialTheme.shapes.medium,
                    color = AppTheme.colors.surface,
                    contentColor = LocalContentColor.current,
                    tonalElevation = 1.dp
                ) {
                    Column(
                        modifier = Modifier.padding(24.dp),
                        verticalArrangement = Arrangement.spacedBy(16.dp),
                        horizontalAlignment = Alignment.Start
                    ) {
                        Text(
                            text = "Add your own prompt",
                            color = AppTheme.colors.textPrimary,
                            style = MaterialTheme.typography.titleMedium
                        )
                        // Every keystroke goes only to the draft. The saved prompt is untouched
                        // until Save.
                        OutlinedTextField(
                            value = getPromptDraft(promptDraft),
                            onValueChange = { setPromptDraft(promptDraft, it) },
                            modifier = Modifier.fillMaxWidth(),
                            label = { Text(text = "Prompt") },
                            // Shows the character counter once the text nears the limit
                            supportingText = if (getPromptDraft(promptDraft).length > maxLength - 10) {
                                {
                                    // Counter text such as "55/60". It appears once the draft
                                    // passes 50 characters, that is maxLength minus 10.
                                    val text = getPromptDraft(promptDraft).length.toString() + "/" + maxLength
                                    // Over the limit the counter turns to the error colour. For
                                    // example, 61 characters show "61/60" in red, while 55
                                    // characters stay in the secondary colour.
                                    val color = if (getPromptDraft(promptDraft).length > maxLength) {
                                        MaterialTheme.colorScheme.error
                                    } else {
                                        AppTheme.colors.textSecondary
                                    }
                                    Text(text = text, color = color, style = MaterialTheme.typography.labelSmall)
                                }
                            } else {
                                {
                                    val color = if (getPromptDraft(promptDraft).length > maxLength) {
                                        MaterialTheme.colorScheme.error
                                    } else {
                                        AppTheme.colors.textSecondary
                                    }
                                    // Hint shown while the draft has at most 50 characters.
                                    Text(
                                        text = "Be respectful and avoid sensitive content",
                                        color = color,
                                        style = MaterialTheme.typography.labelSmall
                                    )
                                }
                            },
                            maxLines = 5,
                            shape = RoundedCornerShape(12.dp),
                            colors = OutlinedTextFieldDefaults.colors(
                                focusedBorderColor = AppTheme.colors.textSecondary,
                                unfocusedBorderColor = AppTheme.colors.textPrimary.copy(alpha = 0.6f),
                                focusedLabelColor = AppTheme.colors.textSecondary,
                                unfocusedLabelColor = AppTheme.colors.textPrimary.copy(alpha = 0.6f)
                            )
                        )
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.End,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // Cancel closes the dialog and leaves both the draft and the saved
                            // prompt as they were.
                            TextButton(
                                onClick = { setFlag(promptDialogVisible, false) },
                                colors = ButtonDefaults.textButtonColors(contentColor = AppTheme.colors.textSecondary)
                            ) {
                                Text(text = "Cancel")
                            }
                            Spacer(modifier = Modifier.width(5.dp))
                            // Save is enabled only for a non-blank draft of at most 60 characters,
                            // so a draft of only spaces cannot be saved. On click the dialog is
                            // hidden first and the draft is then copied into the saved prompt.
                            Button(
                                onClick = {
                                    setFlag(promptDialogVisible, false)
                                    setPrompt(prompt, getPromptDraft(promptDraft))
                                },
                                enabled = !getPromptDraft(promptDraft).isBlank() && !hasLongPrompt,
                                colors = ButtonDefaults.buttonColors(
                                    containerColor = AppTheme.colors.accent,
                                    contentColor = AppTheme.colors.textSecondary
                                )
                            ) {
                                Text(text = "Save")
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Saved prompt starts empty, which makes the prompt row show the Add icon and no prompt text.
 */
private fun createPromptState(): MutableState<String> = mutableStateOf("")

private fun getPrompt(state: MutableState<String>): String = state.value

private fun setPrompt(state: MutableState<String>, s: String) { state.value = s }

/**
 * The draft is separate state from the saved prompt, so edits can be abandoned with Cancel.
 */
private fun createPromptDraftState(): MutableState<String> = mutableStateOf("")

private fun getPromptDraft(state: MutableState<String>): String = state.value

private fun setPromptDraft(state: MutableState<String>, s: String) { state.value = s }

private fun getQuality(state: MutableState<Quality>): Quality = state.value

private fun setQuality(state: MutableState<Quality>, quality: Quality) { state.value = quality }

/**
 * No styles are selected at first. An empty list is passed to onGenerate if the user selects none.
 */
private fun createStylesState(): MutableState<List<String>> = mutableStateOf(emptyList())

private fun getSelectedStyles(state: MutableState<List<String>>): List<String> = state.value

private fun setSelectedStyles(state: MutableState<List<String>>, list: List<String>) { state.value = list }

/**
 * The prompt dialog starts hidden.
 */
private fun createPromptDialogState(): MutableState<Boolean> = mutableStateOf(false)

private fun isPromptDialogVisible(state: MutableState<Boolean>): Boolean = state.value

/**
 * Every call in this file passes the prompt dialog flag.
 */
private fun setFlag(state: MutableState<Boolean>, value: Boolean) { state.value = value }

/**
 * Initial strength when the sheet's state is first created.
 */
private fun createQualityState(): MutableState<Quality> = mutableStateOf(Quality.High)

/**
 * Shared by Cancel and Generate. It clears the selected styles and the saved prompt, then asks the
 * caller to hide the sheet. The strength, the draft and the dialog flag are left unchanged.
 */
private fun resetForm(
    onVisibleChange: (Boolean) -> Unit,
    styles: MutableState<List<String>>,
    prompt: MutableState<String>
) {
    setSelectedStyles(styles, emptyList())
    setPrompt(prompt, "")
    onVisibleChange(false)
}

/**
 * Used for sheet dismissal. It only reports the hide request and leaves all form state as it is.
 */
private fun dismissSheet(onVisibleChange: (Boolean) -> Unit) { onVisibleChange(false) }
