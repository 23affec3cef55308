package com.teldanix.docket

import androidx.compose.runtime.Composable
import com.teldanix.docket.ui.nav.AppNav
import com.teldanix.docket.ui.theme.DocketTheme

/** The app's root: the theme around the navigation graph. */
@Composable
fun MainScreen() {
    DocketTheme { AppNav() }
}
