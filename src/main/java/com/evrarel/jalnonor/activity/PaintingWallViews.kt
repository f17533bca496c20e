/*
 * Each property below is a getter with no backing field that returns the named field of the
 * binding it is called on, so both names always reach the same view and no state is kept here.
 */
package com.evrarel.jalnonor.activity

import app.ui.binding.RevealLayoutBinding2

// PaintingWallActivity's names for the views of its layout, reveal_layout2, which
// RevealLayoutBinding2 binds under generic names (PaintingStreetActivity uses those).
internal val RevealLayoutBinding2.btnReplay get() = firstIcon
internal val RevealLayoutBinding2.btnSave get() = secondIcon
internal val RevealLayoutBinding2.rvShareChannels get() = recyclerView
/**
 * The reward group spreads over textFour, viewTwo, textFive and textSix; renaming a binding field
 * means changing every getter that returns it.
 */
internal val RevealLayoutBinding2.layoutReward get() = textFour
internal val RevealLayoutBinding2.rewardLabel get() = viewTwo
internal val RevealLayoutBinding2.tvRewardBrush get() = textFive
internal val RevealLayoutBinding2.tvRewardBucket get() = textSix
internal val RevealLayoutBinding2.tvTip get() = textOne
internal val RevealLayoutBinding2.layoutTip get() = frameTwo
internal val RevealLayoutBinding2.layoutTipContent get() = linearTwo
internal val RevealLayoutBinding2.stubWall get() = stub
internal val RevealLayoutBinding2.tvTime get() = textSeven
internal val RevealLayoutBinding2.ivAvatar get() = imageA
internal val RevealLayoutBinding2.signatureLabel get() = imageB
internal val RevealLayoutBinding2.tvUserName get() = textThree
internal val RevealLayoutBinding2.signatureLine get() = imageD
internal val RevealLayoutBinding2.signatureDecorEnd get() = viewThree
internal val RevealLayoutBinding2.signatureDecorStart get() = viewOne
internal val RevealLayoutBinding2.layoutSignatureFrame get() = imageC
internal val RevealLayoutBinding2.layoutWall get() = imageE
/**
 * contentLayout is also the field PaintingWorkViews.kt calls artCard, on ToolPanelBinding.
 */
internal val RevealLayoutBinding2.layoutCard get() = contentLayout
