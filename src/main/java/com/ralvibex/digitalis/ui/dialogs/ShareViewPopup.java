/*
 * Builds a sharing screen for one learning record and sends it by Facebook, LinkedIn or email. One
 * constructor takes a title and evidence URL, the other a title and date range; isCPD records
 * which, and createImage uses it to pick the second line of a white card drawn on a bitmap.
 * createImage also writes that card to a fixed JPEG in the public Pictures directory, which the
 * email intent attaches, so the email path relies on onCreate having drawn the image first.
 * Facebook posts run in a background task after authorization; LinkedIn posts run once
 * LinkedinDialog returns a verifier.
 */
package com.ralvibex.digitalis.ui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvibex.digitalis.R;
import com.ralvibex.digitalis.utils.CommonUtils;
import com.ralvibex.digitalis.utils.SocialAuthUtils;
import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.google.code.linkedinapi.client.LinkedInApiClient;
import com.google.code.linkedinapi.client.LinkedInApiClientFactory;
import com.google.code.linkedinapi.client.oauth.LinkedInAccessToken;
import com.google.code.linkedinapi.client.oauth.LinkedInOAuthService;
import com.google.code.linkedinapi.client.oauth.LinkedInOAuthServiceFactory;
import com.google.code.linkedinapi.schema.VisibilityType;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class ShareViewPopup extends Dialog 
{
	
	public Activity activity;
	Button cancelButton;
	EditText shareText;
	boolean isCPD=false;
	String title;
	String evidence;
	String fromDate;
	String toDate;
	String user;
	
	public static final String OAUTH_CALLBACK_HOST = "litestcalback";
	
	//facebook stuff
	private static final String[] PERMISSIONS = new String[] {"publish_actions"};
	/**
	 * Created in onCreate, so shareImg can only run after the dialog has been created.
	 */
	private Facebook facebook;
    private AsyncFacebookRunner mAsyncRunner;	
	
//	linkedin stuff
	LinkedInOAuthService oAuthService;
    LinkedInApiClientFactory factory;
    LinkedInAccessToken accessToken;
    LinkedInApiClient client;
    private static final String IMAGE_DIRECTORY_NAME = "Digitalis";

	/**
	 * @param a
	 * @param title
	 * @param evedenceUrl
	 */
	public ShareViewPopup(Activity a, String title, String evedenceUrl ) 
	{
		super(a,android.R.style.Theme_NoTitleBar_Fullscreen);
		this.activity=a;
        this.title=title;
        this.evidence=evedenceUrl;
        isCPD=true;
                
        oAuthService=LinkedInOAuthServiceFactory.getInstance()
		         .createLinkedInOAuthService(SocialAuthUtils.LINKEDIN_CONSUMER_KEY, SocialAuthUtils.LINKEDIN_CONSUMER_SECRET);
        factory = LinkedInApiClientFactory.newInstance(SocialAuthUtils.LINKEDIN_CONSUMER_KEY, SocialAuthUtils.LINKEDIN_CONSUMER_SECRET);
        accessToken=null;
	}
	
	/**
	 * @param a
	 * @param title
	 * @param fromDate
	 * @param toDate
	 */
	public ShareViewPopup(Activity a, String title, String fromDate,String toDate)
	{		
		super(a,android.R.style.Theme_NoTitleBar_Fullscreen);
		this.activity=a;
		this.activity=a;
        this.title=title;
        this.fromDate=fromDate;
        this.toDate=toDate;
        isCPD=false;  
        
        oAuthService=LinkedInOAuthServiceFactory.getInstance()
		        .createLinkedInOAuthService(SocialAuthUtils.LINKEDIN_CONSUMER_KEY, SocialAuthUtils.LINKEDIN_CONSUMER_SECRET);
        factory = LinkedInApiClientFactory.newInstance(SocialAuthUtils.LINKEDIN_CONSUMER_KEY, SocialAuthUtils.LINKEDIN_CONSUMER_SECRET);
        accessToken=null;
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.share_layout);
		
		//set the window size
	    final Window window =this.getWindow();
	    window.getDecorView().setBackgroundColor(Color.TRANSPARENT);
	    window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
	    		WindowManager.LayoutParams.MATCH_PARENT);
	    window.setGravity(Gravity.FILL);
	    
	  //Facebook
        facebook = new Facebook(SocialAuthUtils.FACEBOOK_APP_ID);
        
      //Linkedin
        oAuthService=LinkedInOAuthServiceFactory.getInstance()
		         .createLinkedInOAuthService(SocialAuthUtils.LINKEDIN_CONSUMER_KEY, SocialAuthUtils.LINKEDIN_CONSUMER_SECRET);
        // onCreate builds a fresh OAuth service and client factory, replacing the ones the
        // constructor made, and clears any access token; the factory built here is the one
        // linkedinShare uses to create its client.
        factory = LinkedInApiClientFactory.newInstance(SocialAuthUtils.LINKEDIN_CONSUMER_KEY, SocialAuthUtils.LINKEDIN_CONSUMER_SECRET);
        accessToken=null;
	    
	    cancelButton=(Button)findViewById(R.id.btnCancel);
	    cancelButton.setOnClickListener(new View.OnClickListener() 
	    {
			@Override
			public void onClick(View v) 
			{
				dismiss();
			}
		});
	    
	    TextView titleText=(TextView)findViewById(R.id.dateText);
	    titleText.setText("Sharing : "+title);
	    
	    ImageView image=(ImageView)findViewById(R.id.share_image);
	    // Drawing the image here also saves the JPEG the email button attaches.
	    image.setImageBitmap(createImage());
	    
	    shareText=(EditText)findViewById(R.id.share_text);
	    shareText.setText(activity.getResources().getString(R.string.share_message));
	    
	    ImageView fbShare = (ImageView)findViewById(R.id.shareFB);
	    	    
	    fbShare.setOnClickListener(new View.OnClickListener() 
	    {
			@Override
			public void onClick(View view) 
			{
				shareImg(shareText.getText().toString().trim());
			}
		});
	    
	    ImageView linkedInShare=(ImageView)findViewById(R.id.linkedInShare);
	    
	    linkedInShare.setOnClickListener(new View.OnClickListener() 
	    {
			@Override
			public void onClick(View view) 
			{
				linkedinShare();
			}
		});
	    
	    ImageView emailShare=(ImageView)findViewById(R.id.emailShare);
	    emailShare.setOnClickListener(new View.OnClickListener() 
	    {
			@Override
			public void onClick(View view) 
			{
			    // Points at the same Pictures/Digitalis/Image-created.jpg that saveImage writes;
			    // if that save failed, the attachment URI names a file that does not exist.
			    File file = new File(Environment.getExternalStoragePublicDirectory(
			                     Environment.DIRECTORY_PICTURES),IMAGE_DIRECTORY_NAME+"/"+"Image-created.jpg");
				Uri path = Uri.fromFile(file);
				String[] TO = {""};
				String[] CC = {""};
				
				CommonUtils.getDeviceName();
				
				String bodyLink="<a href=\"http://www.cpd-portal.example\">"
									+"http://www.cpd-portal.example"+"</a>";
				
				Intent emailIntent = new Intent(Intent.ACTION_SEND);
				emailIntent.setData(Uri.parse("mailto:"));
				emailIntent.setType("text/plain");
				emailIntent.putExtra(Intent.EXTRA_EMAIL, TO);
				emailIntent.putExtra(Intent.EXTRA_CC, CC);
				emailIntent.putExtra(Intent.EXTRA_SUBJECT, "My learning logged using Digitalis");
				// String concatenation turns the Spanned from Html.fromHtml into its plain text,
				// so the body ends with the link's visible text, not an anchor tag.
				emailIntent.putExtra(Intent.EXTRA_TEXT, shareText.getText().toString().trim()+" \n \n"+Html.fromHtml(bodyLink));
				emailIntent.putExtra(Intent.EXTRA_STREAM, path);
				// This later setType replaces text/plain, so the intent is sent with type
				// message/rfc822.
				emailIntent.setType("message/rfc822");
				try 
				{
				    activity.startActivity(Intent.createChooser(emailIntent, "Send mail..."));	    
				} 
				catch (ActivityNotFoundException ex) 
				{
				    Toast.makeText(activity, "There is no email client installed.", Toast.LENGTH_SHORT).show();
				}
			}
		});
	    
	}
	
	
	/**
	 * Draws a card whose width is nine tenths of the display width and whose height is half that.
	 * For a 1080-pixel display, rightMargin is 108, finalWidth 972 and imgHeight 486. The three
	 * text lines start at x 121.5 and sit at y 81, 121.5 and 162, and the thumbnail fills the
	 * rectangle from (243, 121) to (972, 486). It also stores the first name from shared
	 * preferences in user and saves the bitmap before returning it.
	 */
	public Bitmap createImage()
	{
		user=CommonUtils.getFromSharedPreference("firstname", "", activity);
				
		Display display = activity.getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		int imgWidth=size.x;
		int rightMargin=imgWidth/10;
		int finalWidth=imgWidth-rightMargin;
		int imgHeight=finalWidth/2;
		Bitmap myBitmap = Bitmap.createBitmap(finalWidth,imgHeight,Bitmap.Config.ARGB_8888);
		Canvas myCanvas = new Canvas(myBitmap);
		
		Paint paint = new Paint();
	    paint.setColor(Color.WHITE);
	    paint.setStyle(Paint.Style.FILL);
	    myCanvas.drawPaint(paint);

	    paint.setColor(Color.BLACK);
	    paint.setAntiAlias(true);
	    paint.setTextSize(14);
	    paint.setTextAlign(Paint.Align.LEFT);	    
	    
	    myCanvas.drawText(title,finalWidth/8.0F, imgHeight/6.0F, paint);
	  	    
	    // isCPD picks the second line: the evidence URL for the first constructor, the From and To
	    // dates for the second.
	    if(isCPD)
	    {
	    	myCanvas.drawText("Evidence URL : "+evidence,finalWidth/8.0F,imgHeight/4.0F,paint);	    	
	    }
	    else
	    {
	    	myCanvas.drawText("From : "+fromDate+"        To : "+toDate,finalWidth/8.0F,imgHeight/4.0F,paint);
	    }
	    
	    myCanvas.drawText("Shared by "+user,finalWidth/8.0F,imgHeight/3.0F,paint);
		
		Drawable d = activity.getResources().getDrawable(R.drawable.thumbnail);
		
		// The thumbnail starts a quarter of the way across and down and reaches the bottom-right
		// corner; it is drawn after the text, so it paints over the parts of the second and third
		// lines it covers.
		d.setBounds(finalWidth/4,imgHeight/4,finalWidth,imgHeight);		
		d.draw(myCanvas);
	
		//save created img
		saveImage(myBitmap);
	
	    return myBitmap;
	}
	
	/**
	 * Writes the bitmap as JPEG at quality 100 to Pictures/Digitalis/Image-created.jpg, creating
	 * the directory if needed and deleting any earlier file first, so each call replaces the last
	 * image. try-with-resources closes the stream, and any failure is printed and swallowed, so
	 * callers never learn whether the file exists.
	 */
	public void saveImage(Bitmap finalBitmap) 
	{
		 File myDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),IMAGE_DIRECTORY_NAME);
		 myDir.mkdirs();		    
		    
		 String fname = "Image-created.jpg";
		 File file = new File (myDir, fname);
		 if (file.exists ()) file.delete (); 
		       try (FileOutputStream out = new FileOutputStream(file))
		       {
		           finalBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		           out.flush();
		
		       } 
		       catch (Exception e)
		       {
		           e.printStackTrace();
		       }
	} 
	
	/**
	 * msg is unused; this only starts Facebook authorization for publish_actions, and the post
	 * itself happens in FacebookWallPost once the listener's onComplete fires.
	 */
	public void shareImg(String msg)
	{		
		  facebook.authorize(activity, PERMISSIONS, new FaceBookWallPostListener());		
	}

	/**
	 * Posts the card and the current share text to the me/photos endpoint and reports the outcome
	 * as a string: "success", or the message of the exception that stopped it.
	 */
	private class FacebookWallPost extends AsyncTask<String, Void, String>
	{
	@Override
	protected void onPreExecute() 
	{
	
	}

	@Override
	protected String doInBackground(String... msg) 
	{
		String status="failed";
		try 
		{
			Bundle parameters = new Bundle();
			String message=shareText.getText().toString().trim();
			parameters.putString("message", message);
						
			try
			{			
				// createImage redraws the card and rewrites the saved JPEG; the bitmap is then
				// sent as PNG bytes under "picture", with the token from the completed
				// authorization.
				Bitmap img=createImage();							
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				img.compress(Bitmap.CompressFormat.PNG, 100, stream);
				byte[] byteArray = stream.toByteArray();
				parameters.putByteArray("picture", byteArray);				
					parameters.putString("access_token", facebook.getAccessToken());
										
					facebook.request("me/photos", parameters, "POST");
					status="success";					
			}
			catch(Exception e)
			{
				status=e.getMessage();
			}
		}
		catch (Exception e) 
		{
			status=e.getMessage();
		}
		return status;
	}

	@Override
	protected void onPostExecute(String msg) 
	{
		if("success".equals(msg))
		{
			Toast.makeText(activity, "WallPost Successfully Done",Toast.LENGTH_SHORT).show();
		}
		else
		{
			Toast.makeText(activity, "Failed to post \n " + msg,Toast.LENGTH_SHORT).show();
		}	
	}	
	}
	
	
	/**
	 * Bridges Facebook authorization to posting: only a completed login starts a FacebookWallPost,
	 * a cancel does nothing, and errors are only printed.
	 */
	public class FaceBookWallPostListener implements Facebook.DialogListener 
	{

	@Override
	public void onComplete(Bundle values) 
	{
		new FacebookWallPost().execute();
	}

	@Override
	public void onCancel() 
	{
	}

	@Override
	public void onError(DialogError e) 
	{
		e.printStackTrace();
	}

	@Override
	public void onFacebookError(FacebookError e) 
	{
		e.printStackTrace();
	}		
	}
	
	/**
	 * Opens LinkedinDialog, handing it a progress dialog, then shows that progress dialog. When
	 * LinkedinDialog reports a verifier, the request token held statically on LinkedinDialog is
	 * exchanged for an access token and a client is built from this popup's factory. The trimmed
	 * share text is then posted under the title Digitalis with the evidence URL, visible to
	 * anyone.
	 */
	private void linkedinShare() 
	{		
		final ProgressDialog progressdialog = new ProgressDialog(activity);
		final LinkedinDialog linkedinDialog = new LinkedinDialog(getContext(), progressdialog);
		linkedinDialog.show();
		linkedinDialog.setOnCancelListener(new DialogInterface.OnCancelListener() 
		{
			@Override
			public void onCancel(DialogInterface dialogInterface) 
			{				
				
			}
		});
		
		linkedinDialog.setVerifierListener(new LinkedinDialog.OnVerifyListener() 
		{
			@Override
			public void onVerify(String verifier) 
			{
				try
				{					
					Log.i("LinkedinSample",  "verifier: " + verifier);                
					accessToken = LinkedinDialog.oAuthService.getOAuthAccessToken(LinkedinDialog.liToken, verifier);                              
					
					LinkedinDialog.factory.createLinkedInApiClient(accessToken);
					
					client = factory.createLinkedInApiClient(accessToken);
					// For a date-range share evidence is null, so a fixed portal address is stored
					// into the field and used, and the field keeps it for later LinkedIn shares
					// from this popup.
					if(evidence==null)
					{
						evidence="http://www.cpd-portal.example";
					}
					client.postShare(shareText.getText().toString().trim(), "Digitalis", evidence, evidence, VisibilityType.ANYONE, true);					
				}
				catch (Exception e) 
				{
					// Any failure in the token exchange or the post is only logged; the user gets
					// no message.
					Log.e("Error",e.getMessage());
				}
			}
		});
		
		progressdialog.setMessage("Loading...");
		progressdialog.setCancelable(true);
		progressdialog.show();
	}	
}
