/*
 * Shows the create screen, from which a pixel-art work starts in one of three ways: a blank canvas
 * of fixed size, a photo from the camera, or an image from the system picker. Photos and picked
 * images both go through startCrop, which has UCrop write a square PNG into cropFile; onCropResult
 * then stores that path and opens ImagePixelActivity. Camera and picker launches pass through
 * runWithAdGate, and the larger canvases and import check the BillingManager subscription flag
 * first. cameraFile and cropFile are set before each external screen opens and are read back in
 * the result handlers, while _binding is valid only between onCreateView and onDestroyView.
 */
package app.gallery

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.FileProvider
import androidx.core.view.isVisible
import com.evrarel.jalnonor.R
import com.evrarel.jalnonor.activity.CreateArtActivity
import com.evrarel.jalnonor.activity.ImagePixelActivity
import com.evrarel.jalnonor.billing.BillingManager
import com.evrarel.jalnonor.network.entity.WorkArt
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread
import com.yalantis.ucrop.UCrop
import app.base.LazyLoadFragment
import com.hwangjr.rxbus.RxBus
import app.core.KeyValueStore
import app.dialog.RewardDialogFragment
import app.dialog.SubscribeDialog
import app.migration.DrawArtMigration
import app.subscription.SubscriptionManager
import app.ui.binding.CreatingBinding
import app.util2.AppStorage
import app.util2.Md5Hasher
import app.util2.getAppComponent
import app.util2.bundleOf
import util.ViewUtils
import network.myart.PaidSubChangedEvent
import java.io.File
import java.io.InputStream

open class CreatingFragment : LazyLoadFragment(), View.OnClickListener {

    /**
     * Set by openCamera just before the capture intent starts, and read back in onActivityResult
     * to build the URI that is handed to the cropper.
     */
    private var cameraFile: File?= null

    /**
     * Target file for the cropped image; onCropResult only proceeds when this file exists.
     */
    private var cropFile: File?= null
    /**
     * Non-null only between onCreateView and onDestroyView, so bus handlers that can arrive
     * without a view must check it before touching binding.
     */
    private var _binding: CreatingBinding? = null

    /**
     * Registered as a field initializer because the Activity Result API requires launchers to be
     * registered before the fragment is created.
     */
    private val cropLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        onCropResult(result)
    }

    /**
     * The picker hands back a null uri when the user backs out, and onPickMediaResult ignores that
     * case.
     */
    private val pickMediaLauncher = registerForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
        onPickMediaResult(uri)
    }

    /**
     * Reached from the import-album bus event after the gate passes, and leads to the same picker
     * as the import button.
     */
    private fun importAlbumFromGate() {
        openPicker()
    }

    private fun openCameraFromGate() {
        openCamera()
    }

    private fun openPickerFromGate() {
        openPicker()
    }

    /**
     * Hands the host activity and the action to SubscriptionManager.showAd; the action runs only
     * if the callback later reports true, so on any other result nothing opens.
     */
    private fun runWithAdGate(action: () -> Unit) {
        val manager = SubscriptionManager.getInstance()
        manager.showAd(ViewUtils.hostActivity(this), ResultCallback(action))
    }

    // Runs the action only when the gate reports success
    class ResultCallback(private val completer: () -> Unit): SubscriptionManager.SubscriptionListener {
        override fun onResult(isViewAd: Boolean) {
            if (!isViewAd) return
            completer()
        }
    }

    /**
     * Receives posts tagged import-album on the main thread once onCreate has registered the
     * fragment; the event object itself is not read.
     */
    @Subscribe(
        tags = [ Tag("import-album") ],
        thread = EventThread.MAIN_THREAD
    )
    fun onImportAlbumComplete(event: RewardDialogFragment.RewardListener) {
        runWithAdGate {
            importAlbumFromGate()
        }
    }

    @Subscribe(thread = EventThread.MAIN_THREAD, tags = [ Tag("PAID_SUB_CHANGED") ])
    fun onPaidSubChanged(event: PaidSubChangedEvent) {
        // Skipped when there is no view, because touching binding would throw.
        if (_binding == null) return
        updateProBadges(view)
    }

    /**
     * Makes a new empty JPEG named with the current millis under AppStorage.externalRoot and asks
     * the camera app to write into it.
     */
    private fun openCamera() {
        cameraFile = File(
            AppStorage.externalRoot,
            StringBuilder().append("DoPixel_")
                .append(System.currentTimeMillis()).append(".jpg").toString()
        )
        if(cameraFile!!.exists()){
            cameraFile!!.delete()
        }
        cameraFile!!.createNewFile()
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        if (Build.VERSION.SDK_INT>=24) {
            val uri = FileProvider.getUriForFile(
                requireActivity(),
                "com.example.dopixel.VipFileProvider",
                cameraFile!!
            )
            intent.putExtra( MediaStore.EXTRA_OUTPUT, uri)

            val resInfoList = requireActivity().packageManager
                .queryIntentActivities(
                    intent,
                    PackageManager.MATCH_DEFAULT_ONLY
                )
            for (resolveInfo in resInfoList) {
                val packageName = resolveInfo.activityInfo.packageName
                requireActivity().grantUriPermission(
                    packageName,
                    uri,
                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION
                )
            }
        } else {
            intent.putExtra( MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile!!))
        }
        // Request code 2 is the only one onActivityResult acts on.
        startActivityForResult(intent, 2)
    }

    /**
     * Logs the click, then opens the picker limited to images; the chosen uri arrives in
     * onPickMediaResult.
     */
    private fun openPicker(){
        getAppComponent().logEvent("create_photo_click", null).logEventStub("create_photo_click", null)
        pickMediaLauncher.launch(
            PickVisualMediaRequest(
                ActivityResultContracts.PickVisualMedia.ImageOnly
            )
        )
    }

    /**
     * The id is the MD5 of "WORK_" followed by the current millis, and the art is saved through
     * DrawArtMigration before it is returned; the 64 and 128 canvases pass "subscription", and the
     * others keep "normal".
     */
    private fun createWorkArt(size: Int, type: String = "normal"): WorkArt {
        val art = WorkArt(Md5Hasher.md5("WORK_${System.currentTimeMillis()}"), size, type)
        DrawArtMigration.getInstance().saveWorkArt(art)

        return art
    }

    /**
     * Clears any old crop file, then builds the output URI the same way openCamera does, with a
     * content URI on API 24 and up.
     */
    private fun startCrop(uri: Uri) {
        cropFile = AppStorage.getCropFile()
        if (cropFile != null && cropFile!!.exists()) {
            cropFile!!.delete()
        }

        cropFile!!.createNewFile()
        val output = if (Build.VERSION.SDK_INT>=24) {
            FileProvider.getUriForFile(
                requireActivity(),
                "com.example.dopixel.VipFileProvider",
                cropFile!!
            )
        } else {
            Uri.fromFile(cropFile)
        }

        // PNG output, no bottom controls and a locked 1:1 ratio with a 300x300 cap mean a 1200x900
        // photo comes back as a square of at most 300x300.
        val options = UCrop.Options()
        options.setCompressionFormat(Bitmap.CompressFormat.PNG)
        options.setHideBottomControls(true)
        options.setFreeStyleCropEnabled(false)

        val intent = UCrop.of(uri, output)
            .withOptions(options)
            .withAspectRatio(1.0f, 1.0f)
            .withMaxResultSize(300,  300)
            .getIntent(requireActivity())

        Log.e("CreatingFragment", "start crop $output")
        cropLauncher.launch(intent)
    }

    /**
     * The decoded bitmap feeds only the size log line; cropping reads the image again from the
     * original uri.
     */
    private fun onPickMediaResult(uri: Uri?){
        if (uri != null) {
            Log.e("CreatingFragment", "pickMediaResult: $uri")
            val stream: InputStream? = requireActivity().contentResolver.openInputStream(uri)
            val bitmap: Bitmap? = BitmapFactory.decodeStream(stream)
            Log.e("CreatingFragment", "pickMedia image info: ${bitmap?.width}x${bitmap?.height}")
            stream?.close()
            startCrop(uri)
        }
    }

    /**
     * Moves on only when the crop file exists, the result is RESULT_OK and the fragment is still
     * attached; on cancel the user stays here.
     */
    private fun onCropResult(result: ActivityResult) {
        Log.e("CreatingFragment", "uCropLauncher result")
        if (cropFile != null && cropFile!!.exists()){
            if(result.resultCode == Activity.RESULT_OK && activity != null){
                // The cropped file's absolute path goes into KeyValueStore under KEY_BASE_URL just
                // before ImagePixelActivity opens.
                KeyValueStore.getInstance().put("KEY_BASE_URL", cropFile!!.absolutePath)

                val intent = Intent(requireActivity(), ImagePixelActivity::class.java)
                startActivity(intent)
            }
        }
    }

    /**
     * Throws if read outside the view lifetime; use _binding where no view may exist.
     */
    private val binding get() = _binding!!

    private fun setupViews(contentView: View) {
        // The size string gets the same number twice, so each label reads as that size by that
        // size, for example 16 by 16.
        binding.tvSize16.text = getString(
            R.string.s_by_s_size,
            16,
            16
        )
        binding.tvSize32.text = getString(
            R.string.s_by_s_size,
            32,
            32
        )
        binding.tvSize64.text = getString(
            R.string.s_by_s_size,
            64,
            64
        )
        binding.tvSize128.text = getString(
            R.string.s_by_s_size,
            128,
            128
        )

        // All six tiles use this fragment as their click listener, and onClick tells them apart by
        // view id.
        binding.takePhoto.setOnClickListener(this)
        binding.canvasImport.setOnClickListener(this)
        binding.canvas16.setOnClickListener(this)
        binding.canvas32.setOnClickListener(this)
        binding.canvas64.setOnClickListener(this)
        binding.canvas128.setOnClickListener(this)

        updateProBadges(contentView)
    }

    /**
     * Pro badges on the 64, 128 and import tiles show only for users who are not paid subscribers;
     * this runs at view setup and again on PAID_SUB_CHANGED.
     */
    private fun updateProBadges(contentView: View?) {
        val visibility = if (BillingManager.get().isPaidSubscriber) View.GONE else View.VISIBLE
        binding.apply {
            proBadge64.isVisible = visibility == View.VISIBLE
            proBadge128.isVisible = visibility == View.VISIBLE
            proBadgeImport.isVisible = visibility == View.VISIBLE
        }
    }

    /**
     * Required by LazyLoadFragment, and this screen has nothing to retry or load.
     */
    override fun retry() {

    }

    override fun loadData() {

    }

    /**
     * Rebuilds the URI for the file the camera wrote, in the same form openCamera used, and sends
     * it to the cropper.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode==2 && resultCode==Activity.RESULT_OK){
            if (cameraFile != null && activity != null){
                if (Build.VERSION.SDK_INT>=24){
                    val uri = FileProvider.getUriForFile(requireActivity(), "com.example.dopixel.VipFileProvider", cameraFile!!)
                    startCrop(uri)
                } else {
                    val uri = Uri.fromFile(cameraFile)
                    startCrop(uri)
                }
            }
        }
    }


    /**
     * 16 and 32 open a blank canvas for anyone; 64 and 128 need a paid subscription and show
     * SubscribeDialog otherwise; the camera always goes through the ad gate, and import shows
     * RewardDialogFragment to non-subscribers and uses the gated picker for subscribers.
     */
    override fun onClick(v: View?) {
        when(v?.id){
            R.id.canvas_16 ->{
                // The same click is logged twice, first with a size key and then with a number
                // key, each carrying the tile's index from 1 to 4.
                getAppComponent().logEvent("create_canvas_click", bundleOf("size" to "1"))
                    .logEventStub("create_canvas_click", bundleOf("number" to "1"))
                val art = createWorkArt(16)
                // The new art is put into KeyValueStore under KEY_BASE_ART just before
                // CreateArtActivity starts.
                KeyValueStore.getInstance().put("KEY_BASE_ART", art)
                val intent = Intent(requireActivity(), CreateArtActivity::class.java)
                startActivity(intent)
            }
            R.id.canvas_32 ->{
                getAppComponent().logEvent("create_canvas_click", bundleOf("size" to "2"))
                    .logEventStub("create_canvas_click", bundleOf("number" to "2"))
                val art = createWorkArt(32)
                KeyValueStore.getInstance().put("KEY_BASE_ART", art)
                val intent = Intent(requireActivity(), CreateArtActivity::class.java)
                startActivity(intent)
            }
            R.id.canvas_64 ->{
                getAppComponent().logEvent("create_canvas_click", bundleOf("size" to "3"))
                    .logEventStub("create_canvas_click", bundleOf("number" to "3"))
                if (!BillingManager.get().isPaidSubscriber) {
                    // A source value is stored under KEY_SUBSCRIBE_SOURCE before the dialog opens;
                    // the 128 tile uses a different value.
                    KeyValueStore.getInstance().put("KEY_SUBSCRIBE_SOURCE", "14")
                    val dialogFragment = SubscribeDialog()
                    dialogFragment.showDialog(parentFragmentManager, "unlock-advanced")
                } else {
                    val art = createWorkArt(64, "subscription")
                    KeyValueStore.getInstance().put("KEY_BASE_ART", art)
                    val intent = Intent(requireActivity(), CreateArtActivity::class.java)
                    startActivity(intent)
                }
            }
            R.id.canvas_128 ->{
                getAppComponent().logEvent("create_canvas_click", bundleOf("size" to "4"))
                    .logEventStub("create_canvas_click", bundleOf("number" to "4"))
                if (!BillingManager.get().isPaidSubscriber) {
                    KeyValueStore.getInstance().put("KEY_SUBSCRIBE_SOURCE", "15")
                    val dialogFragment = SubscribeDialog()
                    dialogFragment.showDialog(parentFragmentManager, "unlock-advanced")
                } else {
                    val art = createWorkArt(128, "subscription")
                    KeyValueStore.getInstance().put("KEY_BASE_ART", art)
                    val intent = Intent(requireActivity(), CreateArtActivity::class.java)
                    startActivity(intent)
                }
            }
            R.id.take_photo -> {
                getAppComponent().logEvent("create_camera_click", null).logEventStub("create_camera_click", null)
                runWithAdGate {
                    openCameraFromGate()
                }
            }
            R.id.canvas_import -> {
                if (!BillingManager.get().isPaidSubscriber) {
                    // Non-subscribers get the reward dialog instead of the picker, while
                    // onImportAlbumComplete provides the gated picker path for the import-album
                    // bus event.
                    val dialogFragment = RewardDialogFragment()
                    dialogFragment.showDialog(parentFragmentManager, "unlock-advanced")
                } else {
                    runWithAdGate {
                        openPickerFromGate()
                    }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Registration lives for the whole fragment, from here to onDestroy, so bus events can
        // arrive while no view exists.
        RxBus.get().register(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager attaches the returned root itself.
        _binding = CreatingBinding.inflate(inflater, container, false)
        setupViews(binding.root)
        return binding.root
    }

    override fun onDestroy() {
        RxBus.get().unregister(this)
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The fragment can outlive its view, so the binding is dropped here to avoid holding the
        // old view tree.
        _binding = null
    }

    companion object

}
