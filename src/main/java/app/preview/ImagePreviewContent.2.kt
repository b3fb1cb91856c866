package app.preview

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.animateContentSize
import androidx.compose.animation.expandIn
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.IconButton
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarResult
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import app.downloadalert.DownloadAlertState
import app.generation.LoadState
import app.generation.LockState
import app.generation.PromptStrength
import logging.Logger
import app.model.WallpaperDomain
import app.model.WallpaperType
import app.platform.LocalPlatformActions
import platform.SystemInfo
import app.platform.canApplyWallpaper
import app.rootnavigation.LocalAppConfig
import app.theme.ThemeColors
import app.wallpaper.PreviewOptions
import app.preview.WallpaperState
import k0.p0_2
import kotlinx.collections.immutable.toImmutableList
import network.request.ReportRequest
import ui.about.AnimatedDigit
import ui.about.AppBottomSheet
import ui.about.AppTheme
import ui.about.AutoSizeText
import ui.about.EnhancedButton
import ui.about.EnhancedStateButton
import ui.about.MessageHost
import ui.about.PromotionBanner
import ui.about.Quadruple
import ui.about.RemixStyleSheet
import ui.about.ReportDialog
import ui.about.compareDigits
import ui.about.elevatedBorder

class ImagePreviewContent(
    private val pagerState: PagerState,
    private val component: WallpaperPreviewComponent,
    private val reportTarget: MutableState<Pair<String, WallpaperType>?>,
    private val onReport: (String, WallpaperType, ReportRequest) -> Unit,
    private val actionSheet: MutableState<Any?>,
    private val showRemixSheet: MutableState<Boolean>,
    private val onRemix: (Quadruple<WallpaperDomain, List<String>, PromptStrength, String>) -> Unit,
    private val onShowSparkSheet: (Boolean) -> Unit,
    private val isZoomed: State<Boolean>,
    private val isFullPreview: State<Boolean>,
    private val wallpapers: State<List<WallpaperDomain>>,
    private val pageState: State<Any?>,
    private val lockStates: State<Map<Pair<WallpaperType, String>, LockState>?>,
    private val showPromptInfo: MutableState<Boolean>,
    private val isPremium: State<Boolean>,
    private val onShowPaywall: () -> Unit,
    private val downloadAlertState: MutableState<DownloadAlertState?>,
    private val onUnlock: (String?) -> Unit,
    private val messageHost: MessageHost,
    private val selectedPage: p0_2,
    private val previewOptions: PreviewOptions,
    private val isCompact: Boolean,
    private val downloadState: State<ActionButtonState>,
    private val bannerState: State<Any?>,
    private val sheetState: MutableState<Any?>,
    private val wallpaperState: WallpaperState,
    private val selectedWallpaper: MutableState<WallpaperDomain?>,
    private val selectedStyleIndex: State<Int?>,
    private val fitDeviceState: State<Any?>,
    private val isBusy: Boolean,
    private val systemInfo: SystemInfo,
    private val seriesLockState: State<LockState?>,
    private val themeColors: ThemeColors,
) {
    @Composable
    operator fun ColumnScope.invoke() {
        HorizontalPager(
            state = pagerState,
            modifier = Modifier
                .elevatedBorder(shape = MaterialTheme.shapes.large)
                .clip(MaterialTheme.shapes.large)
                .align(Alignment.CenterHorizontally)
                .weight(1f),
            userScrollEnabled = !isZoomed.value && !isFullPreview.value,
        ) { page ->
            PreviewPagerPage(
                page = page,
                wallpapers = wallpapers,
                pageState = pageState,
                lockStates = lockStates,
                component = component,
                showPromptInfo = showPromptInfo,
                isPremium = isPremium,
                reportTarget = reportTarget,
                onShowPaywall = onShowPaywall,
                downloadAlertState = downloadAlertState,
                onUnlock = onUnlock,
                messageHost = messageHost,
                selectedPage = selectedPage,
                previewOptions = previewOptions,
                isCompact = isCompact,
                isFullPreview = isFullPreview,
                downloadState = downloadState,
                bannerState = bannerState,
                sheetState = sheetState,
                wallpaperState = wallpaperState,
                isZoomed = isZoomed,
            )
        }

        // Falls back to the previous page when the current index is out of range.
        val wallpaper: WallpaperDomain = selectedWallpaper.value ?: try {
            // A wallpaper held in selectedWallpaper takes precedence over the pager position.
            wallpapers.value[pagerState.currentPage]
        } catch (e: Exception) {
            wallpapers.value[pagerState.currentPage - 1]
        }

        val onApplyRequest: (WallpaperType) -> Unit = { component.showApplySheet(true) }
        ApplyWallpaperSheet(
            component.applySheetState,
            isFullPreview.value,
            { component.showApplySheet(false) },
        )

        // Only series and desktop wallpapers can be locked behind a purchase.
        val lockState: LockState = when (wallpaper.type) {
            // A missing or empty lock map, or a key absent from it, counts as Locked, so these
            // wallpapers stay locked until their state has loaded.
            WallpaperType.Series, WallpaperType.Desktop ->
                if (lockStates.value != null && requireNotNull(lockStates.value).isNotEmpty()) {
                    requireNotNull(lockStates.value)[wallpaper.type to wallpaper.id] ?: LockState.Locked
                } else {
                    LockState.Locked
                }
            else -> LockState.Unlocked
        }

        if (reportTarget.value != null) {
            // The dialog stays up while reportTarget is non-null. Submit reads the target at that
            // moment and throws if it has already been cleared.
            ReportDialog(
                onSubmit = { reportRequest: ReportRequest ->
                    val target = requireNotNull(reportTarget.value)
                    onReport(target.first, target.second, reportRequest)
                },
                onDismiss = { reportTarget.value = null },
            )
        }

        if (actionSheet.value != null) {
            AppBottomSheet(onDismissRequest = { actionSheet.value = null }) {
                ActionSheetContent(
                    wallpaper,
                    actionSheet,
                    component,
                    messageHost,
                    isPremium,
                    onUnlock,
                    onShowPaywall,
                )
            }
        }

        // Collected outside the visibility check so the flow is observed whether or not the sheet
        // is open.
        val remixStyles by component.remixStyles.collectAsState()
        if (showRemixSheet.value) {
            RemixStyleSheet(
                initialIndex = selectedStyleIndex.value ?: 0,
                styles = remixStyles.toImmutableList(),
                onVisibilityChange = { visible: Boolean -> showRemixSheet.value = visible },
                onRemix = { style: List<String>, promptStrength: PromptStrength, prompt: String ->
                    onRemix(Quadruple(wallpaper, style, promptStrength, prompt))
                },
                onBuySparks = { _: String -> onShowSparkSheet(true) },
            )
        }

        val platformActions = LocalPlatformActions.current
        val scope = rememberCoroutineScope()
        if (showPromptInfo.value) {
            CompositionLocalProvider(LocalContentColor provides AppTheme.colors.content) {
                PromptInfoSheet(showPromptInfo, wallpaper, scope, platformActions)
            }
        }

        Column(modifier = Modifier.fillMaxWidth().padding(8.dp)) {
            AnimatedVisibility(
                visible = isFullPreview.value,
                modifier = Modifier.align(Alignment.CenterHorizontally),
                enter = fadeIn() + expandIn(expandFrom = Alignment.TopCenter),
                exit = fadeOut() + shrinkOut(shrinkTowards = Alignment.TopCenter),
            ) {
                FitDeviceHeader(component, wallpaper, fitDeviceState)
            }

            val isUpscaled = wallpaper.isUpscaled
            Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
                horizontalArrangement = if (isFullPreview.value) Arrangement.SpaceAround else Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                if (!isFullPreview.value && (wallpaper.type == WallpaperType.Series || wallpaper.type == WallpaperType.ForYou || wallpaper.type == WallpaperType.Desktop)) {
                    val number = wallpaper.number
                    // Only a number that parses as an Int gets the counter. This guard also keeps
                    // toInt() below from throwing; a non-numeric or overflowing value hides the
                    // counter.
                    if (number.toIntOrNull() != null) {
                        Row {
                            PreviewCounterText("Wall. ")
                            // Every character carries the whole number and its own index. For "12"
                            // this gives ('1', 12, 0) and ('2', 12, 1).
                            val digits = number.mapIndexed { index, char -> AnimatedDigit(char, number.toInt(), index) }
                            for (digit in digits) {
                                AnimatedContent(
                                    targetState = digit,
                                    transitionSpec = {
                                        // Roll the digit up when the number grows and down when it shrinks.
                                        if (compareDigits(initialState, targetState) > 0) {
                                            // The new digit enters from above (offset -height) and
                                            // the old one leaves downward (offset +height). The
                                            // else branch mirrors this.
                                            slideInVertically { height -> -height } togetherWith slideOutVertically { height -> height }
                                        } else {
                                            slideInVertically { height -> height } togetherWith slideOutVertically { height -> -height }
                                        }
                                    },
                                    label = "digit_animation",
                                ) { shownDigit ->
                                    DigitText(shownDigit)
                                }
                            }
                        }
                    }
                }

                val upscaleState = component.upscaleState.collectAsState()
                // Keyed on the upscale state value, so the effect restarts on every change and any
                // run still going is cancelled.
                LaunchedEffect(upscaleState.value) {
                    onUpscaleStateChanged(onShowSparkSheet, upscaleState)
                }

                if (!isFullPreview.value && (wallpaper.type == WallpaperType.UserGeneratedImage || wallpaper.type == WallpaperType.UserGeneratedRemix)) {
                    EnhancedStateButton(
                        state = if (isUpscaled) LoadState.Success else upscaleState.value.loadState,
                        onClick = {
                            if (!isPremium.value) {
                                // The premium check comes first. Non-premium users reach the
                                // paywall before balance or upscale status is checked.
                                onShowPaywall()
                            } else if (!isUpscaled) {
                                // Premium users see nothing happen when the wallpaper is already
                                // upscaled. Otherwise they get either a confirmation or the Spark
                                // purchase sheet.
                                if (component.canAffordUpscale()) {
                                    messageHost.showMessage(
                                        message = "Increase the resolution of this wallpaper, using 3 Sparks?",
                                        actionLabel = "Yes",
                                        withDismissAction = true,
                                        onResult = { actionResult: SnackbarResult ->
                                            if (actionResult == SnackbarResult.ActionPerformed) {
                                                // Runs only when the user taps the action.
                                                // Dismissing the message spends no Sparks.
                                                component.upscale(wallpaper.id, wallpaper.type)
                                            }
                                        },
                                    )
                                } else {
                                    Logger.log("Sheet: \u2b07\ufe0f Show Spark Purchase Sheet")
                                    onShowSparkSheet(true)
                                }
                            }
                        },
                        modifier = Modifier.animateContentSize().clip(ButtonDefaults.shape),
                        containerColor = AppTheme.colors.buttonContainer,
                        contentColor = AppTheme.colors.onButtonContainer,
                    ) {
                        UpscaleButtonContent(isUpscaled, it)
                    }
                }

                if (!isFullPreview.value) {
                    if (wallpaper.type == WallpaperType.UserGeneratedRemix || wallpaper.type == WallpaperType.CommunityGeneratedRemix) {
                        Spacer(Modifier.width(5.dp))
                        EnhancedButton(
                            onClick = {
                                component.openRemix(
                                    requireNotNull(wallpaper.remixSourceId),
                                    requireNotNull(wallpaper.remixSourceType),
                                    null,
                                )
                            },
                            containerColor = AppTheme.colors.buttonContainer,
                            contentColor = AppTheme.colors.onButtonContainer,
                        ) {
                            RemixSourceButtonContent(wallpaper)
                        }
                    } else if (wallpaper.type == WallpaperType.CommunityGeneratedImages) {
                        // The info icon needs both a prompt and a model, because the sheet it
                        // opens shows this wallpaper's details.
                        if (wallpaper.prompt != null && wallpaper.model != null) {
                            IconButton(onClick = { showPromptInfo.value = true }) {
                                PromptInfoIcon()
                            }
                        }
                    }
                }

                val isUserImage = wallpaper.type == WallpaperType.UserGeneratedImage ||
                    wallpaper.type == WallpaperType.CommunityGeneratedImages ||
                    wallpaper.type == WallpaperType.UserGeneratedRemix ||
                    wallpaper.type == WallpaperType.CommunityGeneratedRemix
                Row(
                    modifier = Modifier.then(if (!isUserImage) Modifier else Modifier.fillMaxWidth()),
                    horizontalArrangement = if (isFullPreview.value) {
                        Arrangement.Center
                    } else if (!isUserImage) {
                        Arrangement.spacedBy(6.dp)
                    } else {
                        Arrangement.End
                    },
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    if (isFullPreview.value) {
                        AutoSizeText("Fit Device")
                        // A local dark scheme so the toggle draws with the app accent, muted and
                        // border colors rather than the surrounding theme.
                        MaterialTheme(
                            colorScheme = darkColorScheme(
                                primary = AppTheme.colors.accent,
                                onPrimary = AppTheme.colors.onAccent,
                                surfaceVariant = AppTheme.colors.textSecondary,
                                outline = AppTheme.colors.border,
                            ),
                        ) {
                            FitDeviceToggle(component, fitDeviceState)
                        }
                    }

                    // Series shows remix only once unlocked, and ForYou always does. Every other
                    // type, Desktop included, never shows it.
                    val showRemixButton = if (wallpaper.type == WallpaperType.Series) {
                        lockState == LockState.Unlocked
                    } else {
                        wallpaper.type == WallpaperType.ForYou
                    }
                    if (!isFullPreview.value && showRemixButton) {
                        EnhancedButton(
                            onClick = {
                                if (!isPremium.value) {
                                    onShowPaywall()
                                } else {
                                    showRemixSheet.value = true
                                }
                            },
                            modifier = Modifier.animateContentSize().clip(ButtonDefaults.shape),
                            enabled = lockState == LockState.Unlocked && !isBusy,
                            containerColor = AppTheme.colors.buttonContainer,
                            contentColor = AppTheme.colors.onButtonContainer,
                        ) {
                            RemixButtonContent()
                        }
                    }

                    val applyState = component.applyState.collectAsState()
                    // Platforms that can set a wallpaper get Apply; all others get Download with
                    // the same lock handling.
                    if (canApplyWallpaper(systemInfo)) {
                        val containerColor = if (isFullPreview.value) {
                            MaterialTheme.colorScheme.outline
                        } else {
                            AppTheme.colors.buttonContainer
                        }
                        EnhancedStateButton(
                            state = applyState.value.loadState,
                            onClick = {
                                if (lockState == LockState.Unlocked) {
                                    // The type argument is ignored; this only opens the apply
                                    // sheet.
                                    onApplyRequest(wallpaper.type)
                                } else if (lockState != LockState.Locked) {
                                    if (lockState is LockState.Error) {
                                        messageHost.showMessage(
                                            message = "Something went wrong while refreshing your purchase, Please try again later.",
                                            withDismissAction = true,
                                        )
                                    } else {
                                        messageHost.showMessage(
                                            message = "Please wait while we refresh your purchase...",
                                            withDismissAction = true,
                                        )
                                    }
                                } else if (!isPremium.value) {
                                    onShowPaywall()
                                } else {
                                    // Only Series passes its seriesId. Desktop wallpapers unlock
                                    // with null.
                                    onUnlock(if (wallpaper.type != WallpaperType.Series) null else wallpaper.seriesId)
                                }
                            },
                            modifier = Modifier.animateContentSize(),
                            containerColor = containerColor,
                            contentColor = AppTheme.colors.accent,
                        ) {
                            ApplyButtonContent(component, lockState, isFullPreview)
                        }
                    } else {
                        EnhancedStateButton(
                            state = downloadState.value.loadState,
                            onClick = {
                                if (lockState == LockState.Unlocked) {
                                    component.download(
                                        wallpaper.type,
                                        wallpaper.id,
                                        wallpaper.imageUrl,
                                        downloadAlertState.value == DownloadAlertState.ACKNOWLEDGED,
                                    )
                                } else if (lockState != LockState.Locked) {
                                    if (lockState is LockState.Error) {
                                        messageHost.showMessage(
                                            message = "Something went wrong while refreshing your purchase, Please try again later.",
                                            withDismissAction = true,
                                        )
                                    } else {
                                        messageHost.showMessage(
                                            message = "Please wait while we refresh your purchase...",
                                            withDismissAction = true,
                                        )
                                    }
                                } else if (lockState != LockState.Unlocked) {
                                    // Locked wallpapers are unlocked for premium users; everyone
                                    // else is sent to the paywall.
                                    if (isPremium.value) {
                                        onUnlock(if (wallpaper.type != WallpaperType.Series) null else wallpaper.seriesId)
                                    } else {
                                        onShowPaywall()
                                    }
                                } else {
                                    component.download(
                                        wallpaper.type,
                                        wallpaper.id,
                                        wallpaper.imageUrl,
                                        downloadAlertState.value == DownloadAlertState.ACKNOWLEDGED,
                                    )
                                }
                            },
                            modifier = Modifier.animateContentSize(),
                            containerColor = AppTheme.colors.buttonContainer,
                            contentColor = AppTheme.colors.accent,
                        ) {
                            DownloadButtonContent(lockState)
                        }
                    }
                }
            }

            val appConfig = LocalAppConfig.current
            // The banner needs a configured promotion, a Locked series and Series as the current
            // type. This is judged from the series lock state, not the per-wallpaper lockState
            // above.
            if (appConfig.promotion != null && seriesLockState.value == LockState.Locked && component.currentType == WallpaperType.Series) {
                PromotionBanner(
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 5.dp),
                    onClick = {
                        if (isPremium.value) {
                            // Series wallpapers unlock by seriesId; any other type passes null.
                            onUnlock(if (wallpaper.type != WallpaperType.Series) null else wallpaper.seriesId)
                        } else {
                            onShowPaywall()
                        }
                    },
                ) {
                    PromotionBannerContent(themeColors, appConfig, systemInfo)
                }
            }
        }
    }
}
