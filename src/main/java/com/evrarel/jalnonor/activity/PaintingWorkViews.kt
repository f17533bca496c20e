package com.evrarel.jalnonor.activity

import app.ui.binding.ToolPanelBinding

// PaintingWorkActivity's names for the views of its layout, tool_panel, which ToolPanelBinding
// binds under generic names (the same ids as the wall's reveal_layout2, see PaintingWallViews.kt).
internal val ToolPanelBinding.btnReplay get() = badgeIcon
internal val ToolPanelBinding.btnSave get() = bottomIcon
internal val ToolPanelBinding.shareList get() = recyclerView
internal val ToolPanelBinding.tvTip get() = countText
internal val ToolPanelBinding.tipBar get() = frameLayout
internal val ToolPanelBinding.tipContent get() = topRow
internal val ToolPanelBinding.paintingStub get() = stubView
internal val ToolPanelBinding.tvUsedTime get() = titleText
internal val ToolPanelBinding.ivAvatar get() = leftIcon
internal val ToolPanelBinding.signatureLabel get() = middleIcon
internal val ToolPanelBinding.tvUserName get() = subtitleText
internal val ToolPanelBinding.signatureLine get() = rightIcon
internal val ToolPanelBinding.signatureSpace get() = dividerBottom
internal val ToolPanelBinding.signatureLogo get() = dividerTop
internal val ToolPanelBinding.artFrame get() = overlayIcon
internal val ToolPanelBinding.artContainer get() = topIcon
internal val ToolPanelBinding.artCard get() = contentLayout
