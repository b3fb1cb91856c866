/*
 * Shows a modal bottom sheet where the user picks up to three series from a two-column grid and
 * submits them as a vote. The selection is a list of product ids kept in saveable state. Tapping a
 * card toggles its id, and pressing Vote hands the current list to onVoteSubmitted. The sheet
 * never closes itself. It asks the caller to hide it through onVisibleChange(false) on dismiss, on
 * Cancel, or 800 ms after buttonState becomes LoadState.Success.
 */
package app.navigation

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import app.generation.LoadState
import app.slider.SliderCarouselContent
import app.wallpaper.data.SeriesProduct
import kotlinx.collections.immutable.ImmutableList
import kotlinx.coroutines.delay
import ui.about.AppTheme
import ui.about.BetterModalBottomSheet
import ui.about.EnhancedButton
import ui.about.ElevatedStateButton

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun VoteSeriesBottomSheet(
    buttonState: LoadState,
    onVoteSubmitted: (List<String>) -> Unit,
    onVisibleChange: (Boolean) -> Unit,
    series: ImmutableList<SeriesProduct>,
    modifier: Modifier = Modifier
) {
    // Ordered list of selected productIds, oldest first, kept through recreation by
    // rememberSaveable; the order matters because the toggle drops the first entry when three are
    // already chosen.
    var selectedSeries by rememberSaveable { mutableStateOf(emptyList<String>()) }

    // Cached per onVisibleChange so the sheet, the Cancel button and the effect share one lambda
    // instance, rebuilt only when the caller passes a new callback.
    val hideSheet = remember(onVisibleChange){
        { onVisibleChange(false) }
    }

    // Keyed on buttonState, so any state change cancels a pending delay; if the state leaves
    // Success within 800 ms the sheet stays open, otherwise it hides after a short pause that
    // leaves the success state visible.
    LaunchedEffect(buttonState) {
        if (buttonState is LoadState.Success) {
            delay(800)
            hideSheet()
        }
    }

    BetterModalBottomSheet(
        onDismissRequest = hideSheet,
        modifier = modifier
    ) {
        Column(
            modifier = Modifier.padding(bottom = WindowInsets.navigationBars.asPaddingValues().calculateBottomPadding()),
        ) {
            // weight(1f) gives the grid only the height left over in the Column, so the spacer and
            // button row below it stay on screen however many series there are.
            LazyVerticalGrid(
                columns = GridCells.Fixed(2),
                modifier = Modifier
                    .fillMaxSize()
                    .weight(1f),
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // Full-width item spanning both columns; its content is empty, so it adds only a
                // grid slot.
                item(span = { GridItemSpan(maxLineSpan) }) {

                }

                // Cards are enabled only while buttonState is LoadState.None, so the selection
                // cannot change once a vote is in progress or finished.
                items(series) { item ->
                    Card(
                        onClick = remember(selectedSeries,item) {
                            {
                                // Toggle the item; at most three stay selected, the oldest is dropped first
                                selectedSeries = if (selectedSeries.contains(item.productId)) {
                                    // Deselecting removes the id wherever it sits in the list; an
                                    // id can be present only once, because the contains check runs
                                    // before any add.
                                    selectedSeries - item.productId
                                } else {
                                    // Example: with [a, b] selected, tapping c gives [a, b, c];
                                    // with [a, b, c] selected, tapping d drops a and gives [b, c,
                                    // d].
                                    val kept = if (selectedSeries.size < 3) selectedSeries
                                    else selectedSeries.drop(1)
                                    kept + item.productId
                                }
                            }
                        },
                        modifier = Modifier.width(150.dp).
                            height(120.dp),
                        enabled = (buttonState is LoadState.None),
                        shape = MaterialTheme.shapes.large
                    ) {
                        // The Box stacks the check icon over the carousel content at its top-start
                        // corner.
                        Box(
                            modifier = Modifier.fillMaxSize()
                        ) {
                            SliderCarouselContent(item, Modifier)
                            // A card is marked when its productId is in the current selection;
                            // selectedSeries is read during composition, so every card recomposes
                            // when the selection changes.
                            if (selectedSeries.any { it == item.productId }) {
                                Icon(
                                    imageVector = Icons.Default.CheckCircle,
                                    contentDescription = null,
                                    modifier = Modifier.padding(10.dp),
                                    tint =
                                        AppTheme.colors.onPrimary,
                                )
                            }
                        }
                    }
                }
            }

            Spacer(Modifier.height(10.dp))

            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(end = 10.dp),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Cancel only asks the caller to hide the sheet; it submits nothing.
                EnhancedButton(
                    onClick = hideSheet,
                    containerColor = AppTheme.colors.primary,
                    contentColor = AppTheme.colors.onPrimary,
                ) {
                    Text(
                        text = "Cancel",
                        color = AppTheme.colors.onPrimary,
                        style = TextStyle(fontWeight = FontWeight.Bold)
                    )
                }

                Spacer(Modifier.width(10.dp))

                // Enabled for one to three selections; since the toggle never keeps more than
                // three, only an empty selection disables it.
                ElevatedStateButton(
                    state = buttonState,
                    onClick = remember(onVoteSubmitted, selectedSeries) { {
                        // The remember is keyed on selectedSeries, so the lambda is rebuilt on
                        // each change and always submits the current list, not a stale capture.
                        onVoteSubmitted(selectedSeries)
                    }},
                    enabled = selectedSeries.size in 1..3,
                ) {
                    Text(
                        text = "Vote",
                        color = AppTheme.colors.onPrimary,
                        style = TextStyle(fontWeight = FontWeight.Bold)
                    )
                }
            }
        }
    }
}
