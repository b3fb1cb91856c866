/*
 * Builds the wallpaper prompt panel: a header with a more-options button, a prompt field with a
 * soft 100-character limit and, when allowed, a block of model chips, a guide link and a Generate
 * button. The prompt text and the focus flag live in local saveable state, while model selection
 * is hoisted: the caller passes selectedModel and receives changes through updateModel. The
 * enabled flag gates the field, the chips and the button, and also decides whether the options
 * block is shown. Pressing Generate hands the current prompt to onClick.
 */
package app.textimage

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.IconButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.layout.FirstBaseline
import androidx.compose.ui.layout.layout
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.offset
import androidx.compose.ui.unit.sp
import app.generation.LoadState
import platform.LocalLinkHandler
import app.network.dto.AiModelsDto
import ui.about.AppTheme
import ui.about.EnhancedButton
import app.ui.ripple.SectionHeader
import kotlinx.coroutines.launch

/**
 * Model selection is stateless here. The chip equal to selectedModel shows a check mark. Tapping
 * that chip passes null to updateModel, and tapping any other chip passes that chip's model. The
 * opt-in is required by FlowRow.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun TextImageGenerationLayout(
    modifier: Modifier = Modifier,
    models: List<AiModelsDto>,
    onClick: (String,Boolean) -> Unit,
    enabled: Boolean,
    onMoreClick: () -> Unit,
    selectedModel: AiModelsDto?,
    updateModel: (AiModelsDto?) -> Unit,
) {
    // Both values use rememberSaveable, so the typed prompt and the focus flag survive
    // configuration changes. Focus drives both the supporting-text slot and the visibility of the
    // options block.
    var prompt by rememberSaveable { mutableStateOf("") }
    var isFocused by rememberSaveable { mutableStateOf(false) }
    // This scope is tied to this composition and is used only to open the guide link. Its jobs are
    // cancelled when the composable leaves the composition.
    val coroutineScope = rememberCoroutineScope()

    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(5.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        SectionHeader(
            title = "Generate Wallpaper",
            modifier = Modifier.fillMaxWidth(),
            icon = { Icon(Icons.Default.Star, contentDescription = null) }
        ) {
            // alignBy(FirstBaseline) lines the button up with the other baseline-aligned items in
            // SectionHeader's trailing row.
            IconButton(
                onClick = onMoreClick,
                modifier = Modifier.alignBy(FirstBaseline),
                colors = IconButtonDefaults.iconButtonColors(contentColor = AppTheme.colors.secondary)
            ) {
                Icon(Icons.Default.MoreVert, contentDescription = null)
            }
        }

        // onValueChange accepts any length, so the limit is only signalled. The supporting text
        // has three cases. Above 90 characters a counter appears, which turns error-coloured past
        // 100: 95 characters show "95/100" in the secondary colour, and 101 show "101/100" in red.
        // At 90 or fewer while focused, an empty slot is passed. Otherwise null drops the
        // supporting area.
        TextField(
            value = prompt,
            onValueChange = {  prompt = it  },
            modifier = Modifier
                .fillMaxWidth()
                .onFocusChanged { isFocused = it.isFocused },
            enabled = enabled,
            textStyle = TextStyle(fontSize = 15.sp),
            placeholder = { Text("Describe your wallpaper") },
            supportingText = if (prompt.length > 90) {{
                Text(
                    "${prompt.length}/100",
                    color = if (prompt.length > 100) MaterialTheme.colorScheme.error else AppTheme.colors.secondary,
                    style = MaterialTheme.typography.labelSmall
                )
            }}else if (isFocused){
                {}
            }else null,
            maxLines = 4,
            minLines = 1,
            shape = RoundedCornerShape(6.dp),
            colors = TextFieldDefaults.colors(
                focusedIndicatorColor = AppTheme.colors.secondary,
                unfocusedIndicatorColor = AppTheme.colors.onBackground.copy(alpha = 0.6f),
                focusedLabelColor = AppTheme.colors.secondary,
                unfocusedLabelColor = AppTheme.colors.onBackground.copy(alpha = 0.6f)
            )
        )

        // This is the 16.dp chip inset converted to whole pixels with the current density. At
        // density 2.0 it is 32 px.
        val horizontalPaddingPx = with(LocalDensity.current) { 16.dp.roundToPx() }
        // The link handler is read from a composition local here because the click lambda below
        // runs outside composable context and cannot read it itself.
        val linkOpener = LocalLinkHandler.current

        // An empty prompt shows the options only while the field is focused; a filled one while it fits the limit
        AnimatedVisibility(
            visible = if (prompt.isEmpty()) isFocused && enabled else prompt.length <= 100 && enabled,
            modifier = Modifier.fillMaxWidth()
        ) {
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(5.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Before measuring, the maximum width is widened by 2 × horizontalPaddingPx, which
                // is 64 px at density 2.0. The layout then reports the child's own measured size
                // and places it at the origin, so the chip row can extend past the Column's width.
                Box(
                    modifier = Modifier.layout { measurable, constraints ->
                        // Measure the chips with 16.dp of extra width on each side
                        val placeable = measurable.measure(constraints.offset(horizontal = horizontalPaddingPx * 2))
                        layout(placeable.width, placeable.height) {
                            placeable.place(0, 0)
                        }
                    }
                ) {
                    // Each row holds at most six chips, and the whole flow scrolls horizontally.
                    // The start-padding rule on the chips depends on this same count of six.
                    FlowRow(
                        modifier = Modifier
                            .fillMaxWidth()
                            .horizontalScroll(rememberScrollState()),
                        horizontalArrangement = Arrangement.spacedBy(2.dp),
                        verticalArrangement = Arrangement.spacedBy(0.dp),
                        maxItemsInEachRow = 6
                    ) {
                        // index is used only by the start-padding rule. A chip is selected when
                        // its model is == to selectedModel.
                        models.forEachIndexed { index, it ->
                            val isSelected = selectedModel == it
                            // Chips at indices 0, 5 and 6 get start padding of 16, 0 and 16 dp.
                            // Every chip gets 16 dp at the end, so two neighbours in a row sit 16
                            // + 2 = 18 dp apart, counting the arrangement gap.
                            FilterChip(
                                selected = isSelected,
                                onClick = {
                                    if (isSelected) {
                                        // Tapping the already-selected chip clears the selection,
                                        // leaving no model chosen.
                                        updateModel(null)
                                    } else {
                                        updateModel(it)
                                    }
                                },
                                label = {
                                    Text(
                                        text = it.title,
                                        color = AppTheme.colors.onSurface
                                    )
                                },
                                modifier = Modifier
                                    .padding(
                                        // The first chip of every row of six gets the leading inset
                                        start = if (index != 0 && index % 6 != 0) 0.dp else 16.dp,
                                        end = 16.dp
                                    ),
                                enabled = enabled,
                                leadingIcon = if (isSelected) {
                                    { Icon(Icons.Default.Check, contentDescription = null) }
                                } else null,
                                colors = FilterChipDefaults.filterChipColors(
                                    containerColor = AppTheme.colors.primary,
                                    labelColor = AppTheme.colors.onSurface
                                ),
                                border = BorderStroke(0.5.dp, AppTheme.colors.outline)
                            )
                        }
                    }
                }

                // SpaceBetween pushes the guide link to the start and the Generate button to the
                // end.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        "AI Generation Guide",
                        modifier = Modifier.clickable {
                            // Opening runs in a coroutine from the composition-bound scope rather
                            // than directly in the click callback.
                            coroutineScope.launch {
                                linkOpener.open("https://links.example/generation-guide")
                            }
                        },
                        color = AppTheme.colors.onBackground.copy(alpha = 0.8f),
                        letterSpacing = 0.5.sp,
                        textDecoration = TextDecoration.Underline,
                        lineHeight = 12.sp,
                        style = MaterialTheme.typography.bodyMedium.copy(
                            fontSize = 12.sp,
                            fontWeight = FontWeight.Medium
                        )
                    )

                    // The button needs both enabled and a non-empty prompt, and the whole row is
                    // hidden once the prompt passes 100 characters. The second argument to onClick
                    // is always false from this button.
                    EnhancedButton(
                        onClick = { onClick(prompt,false) },
                        state = LoadState.None,
                        enabled = enabled && prompt.isNotEmpty(),
                    ) {
                        Text("Generate")
                    }
                }
            }
        }

    }
}
