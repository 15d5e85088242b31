package com.elvalia.beautylib;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import com.elvalia.beautylib.BeautyFilter;
import com.elvalia.beautylib.FacePoint;
import unnamed.InterstitialAd;
import com.elvalia.beautylib.PathUtils;
import com.elvalia.beautylib.WarpMesh;

public class BeautyActivity extends AppCompatActivity{
	public static String savedImagePath;
	public static String label;
	BeautyFilter faceDetector;
	ViewGroup container;

	ImageView toolIcon1, toolIcon2, toolIcon3, toolIcon5, toolIcon6, toolIcon8;

	TextView toolLabel1, toolLabel2, toolLabel3, toolLabel5, toolLabel6,
			toolLabel7, toolLabel11;

	View acneHelpView;
	LinearLayout bottomBar2;
	TextView mouthLabel;
	ViewFlipper viewFlipper;
	View headerView;
	ProgressDialog loadingDialog2;
	AlertDialog alertDialog;
	View bottomDivider;
	int enlargeLevel;
	SkinSmoothTask smoothTask;
	Bitmap originalBitmap;

	ImageView toolIcon9, toolIcon10, toolIcon11;

	private ImageView applyImage;
	private ImageView applyAutoButton;
	private ImageView cancelAutoButton;
	private LinearLayout acneButton;
	private Bitmap cachedBitmap;
	private boolean adReady;
	private InterstitialAd interstitialAd;
	private RectF cropRect;
	ProgressDialog detectFaceDialog;
	final String TAG = BeautyActivity.class.getSimpleName();
	int acneRadius = 3;
	int maxFaces = 4;
	int smoothLevel = 3;
	int acneMode = defaultMode;

	boolean acneDetecting = false;
	boolean acneEnabled = false;
	boolean autoBeautyRunning = false;
	boolean smoothDetecting = false;
	int imageWidth2 = 0;

	boolean autoRefreshPending = false;

	boolean applied = false;

	class DrawState {
		int left;
		int top;
		int right;
		int bottom;
		int mode;
		int eyeBagLevel;
		int bottomY;
	}

	public enum BeautyMode {
		NONE, AUTO, FILTER, SKIN, ACNE, SLIM, EYEBAG, ENLARGE, BRIGHTEN, APPLY, CANCEL, LIP, BLUSH, BASE, EYECOLOR, LANDMARK, TEETH

	}

	/**
	 * Both bitmap fields below are copied from the activity's originalBitmap as the view is
	 * constructed, so that bitmap must be set before this view is created. Edits are drawn into
	 * displayBitmap, while originalBitmapCopy stays the source that the mask builders read pixels
	 * from.
	 */
	public class BeautyCanvasView extends View {
		Rect bounds;
		WarpMesh activeFilter;
		Path strokePath;
		Paint brushPaint;
		Rect faceRect;
		Rect eyeRect;
		Rect leftMaskBounds;
		Canvas maskCanvas;
		Paint maskPaint;
		Bitmap maskBitmap;
		int[] maskPixels;
		Rect regionBounds;
		SparseArray<DrawState> slotMap;
		HashSet<DrawState> activeSpots;
		LinkedHashSet<BrushState> patches;
		int brushRadius;
		RectF dirtyRectF;
		RectF handleRectF;
		Matrix viewMatrix;
		Matrix inverseMatrix;
		int[] pixelBuffer;
		Rect cropRect;
		Bitmap sourceBitmap;
		Path cropPath;
		Path brushPath;
		Rect patchBounds;
		Bitmap blendBitmap;
		Paint fillMaskPaint;
		Rect clipRect;
		Rect dirtyRect;
		Path outlinePath;
		Paint outlinePaint;
		Rect bottomHandleRect;
		Bitmap rightMaskBitmap;
		Path lipPath;
		Path eyePath;
		Rect lipBounds;
		Rect rightOffsetBounds;
		Bitmap cacheBitmap;
		Bitmap workBitmap;
		Runnable pendingTask;
		Bitmap resultBitmap;
		boolean dirty = false;
		int mode = 0;
		int brushSize2 = 20;
		/**
		 * Field initializers run in declaration order, so this copy must stay above displayCanvas,
		 * which wraps it.
		 */
		public Bitmap displayBitmap = BeautyActivity.this.originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
		Bitmap originalBitmapCopy = BeautyActivity.this.originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
		Canvas displayCanvas = new Canvas(displayBitmap);
		Canvas scratchCanvas = new Canvas();
		Paint landmarkPaint;
		Paint borderPaint;
		List<FacePoint> eyeLandmarks;
		List<FacePoint> leftPoints;
		List<FacePoint> skinLandmarks;
		List<FacePoint> leftEyePoints;
		List<FacePoint> blushLandmarks;
		List<FacePoint> faceLandmarks;
		List<FacePoint> brushPoints;
		boolean hasEyes2, hasBlush, hasBase, hasEyeColor, blendReady, fillReady, hasEnlarge;

		/** A curve point with its tangent (left, startY) */
		class BezierPoint {
			float left;
			float startY;
			float endX;
			float bottom;

			@Override
			public String toString(){ return this.endX + ", " + this.bottom;}
		}

		public class FloatPoint{
			float x,y;

			FloatPoint(float x, float y){
				this.x =  x;
				this.y = y;
			}
		}

		class BrushState {
			Bitmap bitmap;
			int width;
			int height;
		}

		class EditState {
			public List<FacePoint> points = new ArrayList<>();
			public boolean active = false;
			public boolean modified = false;
			public List<FacePoint> leftPoints = new ArrayList<>();
			public Point origin = new Point();
			public List<FacePoint> rightPoints = new ArrayList<>();
			public int mode = 0;
			public int left = 0;
			public int top = 0;
			public int right = 0;
			public int bottom = 0;
			public int offsetX = 0;
			public List<FacePoint> extraPoints = new ArrayList<>();
			public Point target = new Point();
			public int offsetY = 0;

			private EditState() {}

			/**
			 * Only the numeric fields, the flags and the four lists are cleared, and the lists are
			 * cleared in place; origin and target keep their last coordinates.
			 */
			public void reset() {
				mode = 0;
				bottom = 0;
				offsetX = 0;
				right = 0;
				top = 0;
				left = 0;
				offsetY = 0;
				active = false;
				modified = false;
				leftPoints.clear();
				extraPoints.clear();
				rightPoints.clear();
				points.clear();
			}
		}

		/**
		 * Builds the outline path from brushPoints and the stroke path from faceLandmarks, both
		 * shifted to a shared local origin, then allocates maskBitmap for that region. Nothing
		 * changes when brushPoints is null or empty.
		 */
		public void updateStrokePath(){

			if(this.brushPoints == null || this.brushPoints.size() == 0)
				return;

			Path path =  PathUtils.smoothPath(this.brushPoints);
			// This is assigned before the faceLandmarks check, so an empty faceLandmarks list
			// still replaces outlinePath but leaves strokePath, regionBounds and maskBitmap from
			// the previous call.
			this.outlinePath = path;

			if(faceLandmarks == null || faceLandmarks.size() == 0)
				return;

			this.strokePath = PathUtils.smoothPath(faceLandmarks);

			for (int i = this.brushPoints.size() - 2; i < this.brushPoints.size(); i++) {
				if (i >= 0) {
					BezierPoint bezierPoint = new BezierPoint();
					bezierPoint.endX = this.brushPoints.get(i).getPoint().x;
					bezierPoint.bottom = this.brushPoints.get(i).getPoint().y;

					if (i == 0) {
						BezierPoint nextPoint = new BezierPoint();
						nextPoint.endX = this.brushPoints.get(i + 1).getPoint().x;
						nextPoint.bottom = this.brushPoints.get(i + 1).getPoint().y;
						bezierPoint.left = (nextPoint.endX - bezierPoint.endX) / 3;
						bezierPoint.startY = (nextPoint.bottom - bezierPoint.bottom) / 3;
					} else if (i == this.brushPoints.size() - 1) {
						BezierPoint prevPoint = new BezierPoint();
						prevPoint.endX = this.brushPoints.get(i - 1).getPoint().x;
						prevPoint.bottom = this.brushPoints.get(i - 1).getPoint().y;
						bezierPoint.left = (bezierPoint.endX - prevPoint.endX) / 3;
						bezierPoint.startY = (bezierPoint.bottom - prevPoint.bottom) / 3;
					} else {
						BezierPoint nextPoint = new BezierPoint();
						BezierPoint prevPoint = new BezierPoint();
						nextPoint.endX = this.brushPoints.get(i + 1).getPoint().x;
						nextPoint.bottom = this.brushPoints.get(i + 1).getPoint().y;
						prevPoint.endX = this.brushPoints.get(i - 1).getPoint().x;
						prevPoint.bottom = this.brushPoints.get(i - 1).getPoint().y;
						bezierPoint.left = (nextPoint.endX - prevPoint.endX) / 3;
						bezierPoint.startY = (nextPoint.bottom - prevPoint.bottom) / 3;
					}
				}
			}

			boolean isFirst3 = true;
			// The moveTo and cubicTo calls are appended to the path returned by smoothPath rather
			// than to a new one. Each point after the first adds one segment ending at that point.
			for (int i = 0; i < this.brushPoints.size(); i++) {
				BezierPoint bezierPoint = new BezierPoint();
				bezierPoint.endX = this.brushPoints.get(i).getPoint().x;
				bezierPoint.bottom = this.brushPoints.get(i).getPoint().y;
				if (isFirst3) {
					isFirst3 = false;
					this.outlinePath.moveTo(bezierPoint.endX, bezierPoint.bottom);
				} else {
					BezierPoint normalPoint = new BezierPoint();
					normalPoint.endX = this.brushPoints.get(i - 1).getPoint().x;
					normalPoint.bottom = this.brushPoints.get(i - 1).getPoint().y;
					this.outlinePath.cubicTo(normalPoint.endX + normalPoint.left, normalPoint.bottom + normalPoint.startY,
							bezierPoint.endX - bezierPoint.left, bezierPoint.bottom - bezierPoint.startY, bezierPoint.endX, bezierPoint.bottom);
				}
			}

			// Both paths are moved so that the region's top-left corner is their origin
			this.regionBounds = PathUtils.computeBounds(this.outlinePath,originalBitmapCopy,5);
			this.outlinePath.offset(- this.regionBounds.left, -this.regionBounds.top);

			this.strokePath.offset(- this.regionBounds.left, -this.regionBounds.top);

			this.outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			this.outlinePaint.setStyle(Paint.Style.FILL_AND_STROKE);


			this.outlinePaint.setMaskFilter(new BlurMaskFilter(5, BlurMaskFilter.Blur.NORMAL));
			this.brushPaint = new Paint (Paint.ANTI_ALIAS_FLAG);
			this.brushPaint.setColor(Color.TRANSPARENT);
			this.brushPaint.setStyle(Paint.Style.FILL_AND_STROKE);
			// CLEAR turns the pixels under the brush transparent, and the 2 px blur softens the
			// edge of the erased area.
			this.brushPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
			this.brushPaint.setMaskFilter(new BlurMaskFilter(2, BlurMaskFilter.Blur.NORMAL));

			// A zero area skips the allocation, because Bitmap.createBitmap throws for a zero
			// width or height.
			if (this.regionBounds.width() * this.regionBounds.height() > 0) {
				this.maskPixels = new int[this.regionBounds.width() * this.regionBounds.height()];
				// With offset 0 and stride equal to the region width, rows are packed back to
				// back. For a 40 x 30 region the array holds 1200 ints, and pixel (x, y) sits at y
				// * 40 + x.
				this.originalBitmapCopy.getPixels(this.maskPixels, 0, this.regionBounds.width(), this.regionBounds.left, this.regionBounds.top, this.regionBounds.width(), this.regionBounds.height());

				// The previous mask is recycled before the field is replaced, so only one
				// region-sized mask bitmap is held at a time.
				if (this.maskBitmap != null && !this.maskBitmap.isRecycled()) {
					this.maskBitmap.recycle();
				}
				this.maskBitmap = Bitmap.createBitmap(this.regionBounds.width(), this.regionBounds.height(), Bitmap.Config.ARGB_8888);
				if (this.maskBitmap != null && !this.maskBitmap.isRecycled()) {
					this.maskCanvas = new Canvas(this.maskBitmap);
					this.maskPaint = new Paint();
					// hasBlush becomes true only after a mask bitmap and canvas exist for the
					// current region.
					this.hasBlush = true;
				}
			}
		}

		/**
		 * Builds a soft white mask from the faceLandmarks outline inside clipRect, combines it
		 * with the original pixels under that rectangle, and stores the result in blendBitmap. It
		 * returns early with no changes when faceLandmarks is null or empty.
		 */
		public void updateFillPath(){

			if(faceLandmarks == null || faceLandmarks.size() == 0)
				return;

			Path path = PathUtils.smoothPath(faceLandmarks);

			for (int i = this.faceLandmarks.size() - 2; i < this.faceLandmarks.size(); i++) {
				if (i >= 0) {
					BezierPoint bezierPoint = new BezierPoint();
					bezierPoint.endX = this.faceLandmarks.get(i).getPoint().x;
					bezierPoint.bottom = this.faceLandmarks.get(i).getPoint().y;

					if (i == 0) {
						BezierPoint nextPoint = new BezierPoint();
						nextPoint.endX = this.faceLandmarks.get(i + 1).getPoint().x;
						nextPoint.bottom = this.faceLandmarks.get(i + 1).getPoint().y;
						bezierPoint.left = (nextPoint.endX - bezierPoint.endX) / 3;
						bezierPoint.startY = (nextPoint.bottom - bezierPoint.bottom) / 3;
					} else if (i == this.faceLandmarks.size() - 1) {
						BezierPoint prevPoint = new BezierPoint();
						prevPoint.endX = this.faceLandmarks.get(i - 1).getPoint().x;
						prevPoint.bottom = this.faceLandmarks.get(i - 1).getPoint().y;
						bezierPoint.left = (bezierPoint.endX - prevPoint.endX) / 3;
						bezierPoint.startY = (bezierPoint.bottom - prevPoint.bottom) / 3;
					} else {
						BezierPoint nextPoint = new BezierPoint();
						BezierPoint prevPoint = new BezierPoint();
						nextPoint.endX = this.faceLandmarks.get(i + 1).getPoint().x;
						nextPoint.bottom = this.faceLandmarks.get(i + 1).getPoint().y;
						prevPoint.endX = this.faceLandmarks.get(i - 1).getPoint().x;
						prevPoint.bottom = this.faceLandmarks.get(i - 1).getPoint().y;
						bezierPoint.left = (nextPoint.endX - prevPoint.endX) / 3;
						bezierPoint.startY = (nextPoint.bottom - prevPoint.bottom) / 3;
					}
				}
			}

			boolean isFirst3 = true;
			for (int i = 0; i < this.faceLandmarks.size(); i++) {
				BezierPoint bezierPoint = new BezierPoint();
				bezierPoint.endX = this.faceLandmarks.get(i).getPoint().x;
				bezierPoint.bottom = this.faceLandmarks.get(i).getPoint().y;
				if (isFirst3) {
					isFirst3 = false;
						path.moveTo(bezierPoint.endX, bezierPoint.bottom);
				} else {
					BezierPoint normalPoint = new BezierPoint();
					normalPoint.endX = this.faceLandmarks.get(i - 1).getPoint().x;
					normalPoint.bottom = this.faceLandmarks.get(i - 1).getPoint().y;
						path.cubicTo(normalPoint.endX + normalPoint.left, normalPoint.bottom + normalPoint.startY,
								bezierPoint.endX - bezierPoint.left, bezierPoint.bottom - bezierPoint.startY, bezierPoint.endX, bezierPoint.bottom);
				}
			}

			// The bounds are taken while the path is still in image coordinates, and the path is
			// then shifted so that clipRect's top-left corner becomes (0, 0).
			this.clipRect = PathUtils.computeBounds(path,originalBitmapCopy,2);
				path.offset(- this.clipRect.left, -this.clipRect.top);

			Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			outlinePaint.setColor(Color.WHITE);
			outlinePaint.setStyle(Paint.Style.FILL_AND_STROKE);

			outlinePaint.setMaskFilter(new BlurMaskFilter(5, BlurMaskFilter.Blur.NORMAL));


			if (this.clipRect.width() * this.clipRect.height() > 0) {
				int[] maskPixels = new int[this.clipRect.width() * this.clipRect.height()];
				// Pixels are read from the unedited copy using image coordinates, while
				// blendBitmap uses coordinates local to clipRect.
				this.originalBitmapCopy.getPixels(maskPixels, 0, this.clipRect.width(), this.clipRect.left, this.clipRect.top, this.clipRect.width(), this.clipRect.height());

				if (this.blendBitmap != null && !this.blendBitmap.isRecycled()) {
					this.blendBitmap.recycle();
				}
				this.blendBitmap = Bitmap.createBitmap(this.clipRect.width(), this.clipRect.height(), Bitmap.Config.ARGB_8888);
				if (this.blendBitmap != null && !this.blendBitmap.isRecycled()) {
					Canvas mCanvas = new Canvas(this.blendBitmap);
					// The mask is drawn before the pixels are read back, so blendPixels starts as
					// the blurred white shape on a transparent background.
					mCanvas.drawPath(path, outlinePaint);
					this.fillMaskPaint = new Paint();
					int[] blendPixels = new int[this.clipRect.width() * this.clipRect.height()];
					this.blendBitmap.getPixels(blendPixels, 0, this.clipRect.width(), 0, 0, this.clipRect.width(), this.clipRect.height());
					// blendPixels is written back to the bitmap after this call, so whatever the
					// helper leaves in that array becomes blendBitmap.
					PathUtils.blendPixels(maskPixels, blendPixels);
					this.blendBitmap.setPixels(blendPixels, 0, this.clipRect.width(), 0, 0, this.clipRect.width(), this.clipRect.height());
					this.hasEyes2 = true;
				}


			}
		}

		/**
		 * The flag and the paint setup run before any early return, so hasEnlarge is true even
		 * when there are no landmarks. initPaints must have run first so that borderPaint exists,
		 * and landmarkPaint must already be non-null.
		 */
		public void prepareMask() {
			hasEnlarge = true;
			borderPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			landmarkPaint.setColor(Color.WHITE);
			landmarkPaint.setStyle(Paint.Style.FILL_AND_STROKE);
			landmarkPaint.setAntiAlias(true);

			if (eyeLandmarks == null || eyeLandmarks.size() == 0)
				return;

			List<FacePoint> landmarkPoints = FacePoint.expandPoints(eyeLandmarks, 2, 20,false);
			Path path = PathUtils.smoothPath(landmarkPoints);
			this.brushPath = path;
			this.eyeRect = PathUtils.computeBounds(brushPath, originalBitmapCopy,5);

			brushPath.offset(-eyeRect.left, -eyeRect.top);

			// Returning here keeps eyePath and rightOffsetBounds from any earlier call, while
			// brushPath and eyeRect have just been replaced.
			if (leftPoints == null || leftPoints.size() == 0)
				return;

			List<FacePoint> landmarkPoints2 = FacePoint.expandPoints(leftPoints, 2, 20,false);
			Path path2 = PathUtils.smoothPath(landmarkPoints2);
			this.eyePath = path2;
			this.rightOffsetBounds = PathUtils.computeBounds(eyePath, originalBitmapCopy,5);

			eyePath.offset(-rightOffsetBounds.left, -rightOffsetBounds.top);
		}

		public void prepareSourceMasks(){
			leftMaskBounds = PathUtils.computeBounds(eyeLandmarks, skinLandmarks,BeautyActivity.this.originalBitmap);
			patchBounds = PathUtils.computeBounds(leftPoints, skinLandmarks,BeautyActivity.this.originalBitmap);
			fillReady = true;
		}

		/**
		 * borderPaint must already exist, so this depends on initPaints having run.
		 */
		public void prepareBlendedMasks(){
			blendReady = true;
			borderPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

			if (eyeLandmarks == null || eyeLandmarks.size() == 0)
				return;

			List<FacePoint> landmarkPoints = FacePoint.expandPoints(eyeLandmarks, 2, 20);
			cropPath = PathUtils.pathFromPoints(landmarkPoints);
			faceRect = PathUtils.computeBounds(cropPath, originalBitmapCopy);

			if (leftPoints == null || leftPoints.size() == 0)
				return;

			List<FacePoint> landmarkPoints2 = FacePoint.expandPoints(leftPoints, 2, 20);
			lipPath = PathUtils.pathFromPoints(landmarkPoints2);
			lipBounds = PathUtils.computeBounds(lipPath, originalBitmapCopy);

			// Each region is filled with the dominant color of its own bounds before it is drawn.
			landmarkPaint.setColor(PathUtils.dominantColor(originalBitmapCopy, faceRect));
			// faceRect must have a positive width and height here, or createBitmap throws.
			sourceBitmap = Bitmap.createBitmap(faceRect.width(), faceRect.height(), Bitmap.Config.ARGB_8888);
			PathUtils.drawClippedPath(scratchCanvas, cropPath, faceRect, originalBitmapCopy, sourceBitmap, landmarkPaint);

			landmarkPaint.setColor(PathUtils.dominantColor(originalBitmapCopy, lipBounds));
			rightMaskBitmap = Bitmap.createBitmap(lipBounds.width(), lipBounds.height(), Bitmap.Config.ARGB_8888);
			PathUtils.drawClippedPath(scratchCanvas, lipPath, lipBounds, originalBitmapCopy, rightMaskBitmap, landmarkPaint);

			// The offsets come after drawClippedPath, so the drawing step receives the paths in
			// image coordinates. Only afterwards are they made local to their bitmaps.
			cropPath.offset(-faceRect.left, - faceRect.top);
			lipPath.offset(-lipBounds.left, - lipBounds.top);
		}

		/**
		 * A new WarpMesh replaces activeFilter on every call. If either point list is null or
		 * empty, both helpers return and the mesh stays untouched.
		 */
		public void prepareEyeShadow(){

			hasEyeColor = true;

			this.activeFilter = new WarpMesh();

			setAllRegions(activeFilter);
			setLeftRegions(activeFilter);
		}

		/**
		 * brushRadius is one sixth of the width, truncated by integer division. With imageWidth2 =
		 * 1080 it is 180, cropRect becomes (0, 0, 360, 360) and bottomHandleRect becomes (720, 0,
		 * 1080, 360). originalBitmap's width is used only when imageWidth2 is 0.
		 */
		public void initPaints(){
			hasBase = true;

			if (BeautyActivity.this.imageWidth2 != 0)
				brushRadius = (BeautyActivity.this.imageWidth2 / 6);
			else
				brushRadius = (BeautyActivity.this.originalBitmap.getWidth() / 6);

			cropRect = new Rect(0, 0, brushRadius * 2, brushRadius * 2);
			// This rectangle is anchored to imageWidth2 even when brushRadius was taken from the
			// bitmap width.
			bottomHandleRect = new Rect(BeautyActivity.this.imageWidth2 - brushRadius * 2, 0, BeautyActivity.this.imageWidth2, brushRadius * 2);
			handleRectF = new RectF ();
			dirtyRectF = new RectF ();
			dirtyRect = new Rect ();

			borderPaint = new Paint();
			borderPaint.setColor(getResources().getColor (lorsarix.beautyplus.beautysefliecamera.sweet.beauty.camera.R.color.colorAccent ) );
			borderPaint.setStrokeWidth(4f);
			borderPaint.setStyle(Paint.Style.STROKE);
			borderPaint.setAntiAlias(true);

			activeSpots = new HashSet<>(1);
			patches = new LinkedHashSet<>(1);
			slotMap = new SparseArray<>(1);

			inverseMatrix = new Matrix();
			// viewMatrix must be non-null. The inverse is computed once here, so later changes to
			// viewMatrix are not reflected. If viewMatrix cannot be inverted, Matrix.invert leaves
			// inverseMatrix as the identity.
			viewMatrix.invert( inverseMatrix );
		}

		/** Segments between neighbouring eye and blush points, relative to bounds; unused slots stay null. */
		private void setLeftRegions(WarpMesh mesh) {

			// Both lists need at least six points, and bounds must be set, because indices up to 5
			// are read.
			if (leftEyePoints == null || leftEyePoints.size() == 0 || blushLandmarks == null || blushLandmarks.size() == 0)
				return;

			// The slot numbers match the positions used in setAllRegions: 0 to 5 for the first
			// outline, 6 for the left edge, 7 to 12 for the second outline and 13 for the right
			// edge. Keep the two layouts in step.
			WarpMesh.Segment[] seekRegions = new WarpMesh.Segment[14];

			seekRegions[1] = new WarpMesh.Segment((int) leftEyePoints.get(1).getPoint().x - bounds.left, (int) leftEyePoints.get(1).getPoint().y - bounds.top, (int) leftEyePoints.get(2).getPoint().x - bounds.left, (int) leftEyePoints.get(2).getPoint().y - bounds.top);
			seekRegions[2] = new WarpMesh.Segment((int) leftEyePoints.get(2).getPoint().x - bounds.left, (int) leftEyePoints.get(2).getPoint().y - bounds.top, (int) leftEyePoints.get(3).getPoint().x - bounds.left, (int) leftEyePoints.get(3).getPoint().y - bounds.top);
			seekRegions[3] = new WarpMesh.Segment((int) leftEyePoints.get(3).getPoint().x - bounds.left, (int) leftEyePoints.get(3).getPoint().y - bounds.top, (int) leftEyePoints.get(4).getPoint().x - bounds.left, (int) leftEyePoints.get(4).getPoint().y - bounds.top);
			seekRegions[4] = new WarpMesh.Segment((int) leftEyePoints.get(4).getPoint().x - bounds.left, (int) leftEyePoints.get(4).getPoint().y - bounds.top, (int) leftEyePoints.get(5).getPoint().x - bounds.left, (int) leftEyePoints.get(5).getPoint().y - bounds.top);

			seekRegions[6] = new WarpMesh.Segment(0, 0, 0, bounds.height()); //왼쪽 사이드


			seekRegions[8] = new WarpMesh.Segment((int) blushLandmarks.get(1).getPoint().x - bounds.left,
					(int) blushLandmarks.get(1).getPoint().y - bounds.top, (int) blushLandmarks.get(2).getPoint().x - bounds.left, (int) blushLandmarks.get(2).getPoint().y - bounds.top);
			seekRegions[9] = new WarpMesh.Segment((int) blushLandmarks.get(2).getPoint().x - bounds.left, (int) blushLandmarks.get(2).getPoint().y - bounds.top, (int) blushLandmarks.get(3).getPoint().x - bounds.left, (int) blushLandmarks.get(3).getPoint().y - bounds.top);
			seekRegions[10] = new WarpMesh.Segment((int) blushLandmarks.get(3).getPoint().x - bounds.left, (int) blushLandmarks.get(3).getPoint().y - bounds.top, (int) blushLandmarks.get(4).getPoint().x - bounds.left, (int) blushLandmarks.get(4).getPoint().y - bounds.top);
			seekRegions[11] = new WarpMesh.Segment((int) blushLandmarks.get(4).getPoint().x - bounds.left, (int) blushLandmarks.get(4).getPoint().y - bounds.top, (int) blushLandmarks.get(5).getPoint().x - bounds.left, (int) blushLandmarks.get(5).getPoint().y - bounds.top);

			seekRegions[13] = new WarpMesh.Segment(bounds.width(), 0, bounds.width(), bounds.height());

			mesh.applyRegions(seekRegions);
		}

		/** Closed outlines of both point groups plus the left and right edges of bounds. */
		private void setAllRegions(WarpMesh mesh) {

			// Requires at least six points in each list and a non-null bounds.
			if (leftEyePoints == null || leftEyePoints.size() == 0 || blushLandmarks == null || blushLandmarks.size() == 0)
				return;

			// The int cast binds before the subtraction, so each coordinate is truncated first and
			// then made relative to bounds. A point at (130.7, 95.2) with bounds.left 100 and
			// bounds.top 80 becomes (30, 15). Each outline closes with a segment from point 5 back
			// to point 0.
			mesh.setRegions(
					new WarpMesh.Segment[]{
							new WarpMesh.Segment((int) leftEyePoints.get(0).getPoint().x - bounds.left, (int) leftEyePoints.get(0).getPoint().y - bounds.top, (int) leftEyePoints.get(1).getPoint().x - bounds.left, (int) leftEyePoints.get(1).getPoint().y - bounds.top), //첫번째
							new WarpMesh.Segment((int) leftEyePoints.get(1).getPoint().x - bounds.left, (int) leftEyePoints.get(1).getPoint().y - bounds.top, (int) leftEyePoints.get(2).getPoint().x - bounds.left, (int) leftEyePoints.get(2).getPoint().y - bounds.top),
							new WarpMesh.Segment((int) leftEyePoints.get(2).getPoint().x - bounds.left, (int) leftEyePoints.get(2).getPoint().y - bounds.top, (int) leftEyePoints.get(3).getPoint().x - bounds.left, (int) leftEyePoints.get(3).getPoint().y - bounds.top),
							new WarpMesh.Segment((int) leftEyePoints.get(3).getPoint().x - bounds.left, (int)leftEyePoints.get(3).getPoint().y - bounds.top, (int) leftEyePoints.get(4).getPoint().x - bounds.left, (int) leftEyePoints.get(4).getPoint().y - bounds.top),
							new WarpMesh.Segment((int) leftEyePoints.get(4).getPoint().x - bounds.left, (int) leftEyePoints.get(4).getPoint().y - bounds.top, (int) leftEyePoints.get(5).getPoint().x - bounds.left, (int) leftEyePoints.get(5).getPoint().y - bounds.top),
							new WarpMesh.Segment((int) leftEyePoints.get(5).getPoint().x - bounds.left, (int) leftEyePoints.get(5).getPoint().y - bounds.top, (int) leftEyePoints.get(0).getPoint().x - bounds.left, (int) leftEyePoints.get(0).getPoint().y - bounds.top),

							new WarpMesh.Segment(0, 0, 0, bounds.height()), //왼쪽 사이드

							new WarpMesh.Segment((int) blushLandmarks.get(0).getPoint().x - bounds.left,
									(int) blushLandmarks.get(0).getPoint().y - bounds.top, (int) blushLandmarks.get(1).getPoint().x - bounds.left, (int) blushLandmarks.get(1).getPoint().y - bounds.top),
							new WarpMesh.Segment((int) blushLandmarks.get(1).getPoint().x - bounds.left, (int) blushLandmarks.get(1).getPoint().y - bounds.top, (int) blushLandmarks.get(2).getPoint().x - bounds.left, (int) blushLandmarks.get(2).getPoint().y - bounds.top),
							new WarpMesh.Segment((int) blushLandmarks.get(2).getPoint().x - bounds.left, (int) blushLandmarks.get(2).getPoint().y - bounds.top, (int) blushLandmarks.get(3).getPoint().x - bounds.left, (int) blushLandmarks.get(3).getPoint().y - bounds.top),
							new WarpMesh.Segment((int) blushLandmarks.get(3).getPoint().x - bounds.left, (int) blushLandmarks.get(3).getPoint().y - bounds.top, (int) blushLandmarks.get(4).getPoint().x - bounds.left, (int) blushLandmarks.get(4).getPoint().y - bounds.top),
							new WarpMesh.Segment((int) blushLandmarks.get(4).getPoint().x - bounds.left, (int) blushLandmarks.get(4).getPoint().y - bounds.top, (int) blushLandmarks.get(5).getPoint().x - bounds.left, (int) blushLandmarks.get(5).getPoint().y - bounds.top),
							new WarpMesh.Segment((int) blushLandmarks.get(5).getPoint().x - bounds.left, (int) blushLandmarks.get(5).getPoint().y - bounds.top, (int) blushLandmarks.get(0).getPoint().x - bounds.left, (int) blushLandmarks.get(0).getPoint().y - bounds.top),

							new WarpMesh.Segment(bounds.width(), 0, bounds.width(), bounds.height())
					});
		}

	}



}
