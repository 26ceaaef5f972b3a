/*
 * Shows a full-screen dialog with a family board code as text and a QR code image decoded from a
 * local file path, both passed to the constructor. onCreate inflates the layout, looks up the
 * views, binds the code text and the back button, and then decodes and shows the image. The back
 * button only dismisses the dialog.
 */
package com.BraroVex.FAMImobile.Setting;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.BraroVex.FAMImobile.R;

public class FAMISettingQRCode extends Dialog 
{
	
	private Bitmap bmp;
	private String FBCode = null;
	private String QRLocalPath = null;
	private ImageView QRCode;
	private TextView FamilyBoardCode;
	private ImageButton back;
	private Context context;
	
	public FAMISettingQRCode(Context context,String FBCode,String QRLocalPath) 
	{
		super(context,R.style.Dialog_Fullscreen);
		this.context=context;
		this.FBCode = FBCode;
		this.QRLocalPath = QRLocalPath;
		// Window features must be requested before any content is set, and content is only set
		// later in onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}
	
	@Override 
	public void onCreate(Bundle savedInstanceState) 
	{ 
		
		super.onCreate(savedInstanceState); 
		setContentView(R.layout.widget_setting_dialog_qrcode);
		
		// processView must run first, because processControl and setQRCode both use the views it
		// looks up.
		processView(); 
		processControl();
		setQRCode();
	} 
	
	
	public void processView()
	{
		back = (ImageButton)findViewById(R.id.qrcode_back);
		QRCode = (ImageView)findViewById(R.id.qrcode_qrcode);
        FamilyBoardCode = (TextView)findViewById(R.id.qrcode_familyboard_code);
	}
	
	
	public void processControl()
	{
		FamilyBoardCode.setText(FBCode);
		back.setOnClickListener(new View.OnClickListener() 
		{
            @Override
            public void onClick(View v) 
            {
              dismiss();   
            }
        });
	}
	
	public void setQRCode()
	{
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPurgeable = true;
		options.inJustDecodeBounds = false;
		options.inSampleSize = 1;
		// Hidden field on older platforms; set reflectively when present
		try {
			BitmapFactory.Options.class.getField("inNativeAlloc")
					.setBoolean(options, true);
		} catch (Exception e) {e.printStackTrace();
		}
		// If the path is null or the file can't be decoded, decodeFile returns null and the image
		// view is left empty.
		bmp = BitmapFactory.decodeFile(QRLocalPath,options);
		QRCode.setImageBitmap(bmp);
	}
	
}
