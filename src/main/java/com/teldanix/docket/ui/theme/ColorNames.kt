package com.teldanix.docket.ui.theme

// The screens read the colours of Color.kt under these lower-case names; a file of its own keeps
// their JVM getters (getTeal…) apart from those of Color.kt.
val teal = Teal
val tealLight = TealLight
val tealMid = TealMid
val tealMid2 = TealMid2
val tealDark = TealDark
val accent = Accent
val bgPage = BgPage
val surfaceCard = SurfaceCard
val textPrimary = TextPrimary
val textMuted = TextMuted
val textHint = TextHint
val border = Border
val tagGreenBg = TagGreenBg
val tagGreenFg = TagGreenFg
val tagAmberBg = TagAmberBg
val tagAmberFg = TagAmberFg
val tagBlueBg = TagBlueBg
val tagBlueFg = TagBlueFg
val tagRedBg = TagRedBg
val tagRedFg = TagRedFg
