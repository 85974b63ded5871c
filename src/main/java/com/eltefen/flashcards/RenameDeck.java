/*
 * Lets the user give a deck a new title, then refreshes the shared word-definition map for that
 * deck before opening AddWords. The deck arrives as a string list extra: slot 0 holds the id, slot
 * 1 the title and slot 9 a numeric status, and only status 1 starts the work. A background thread
 * fetches the deck's cards, parses them and merges them into the map held by ApplicationData. It
 * then posts to a Handler on the UI thread, which dismisses the progress dialog and starts
 * AddWords with the old title, the new title and the deck id.
 */
package com.eltefen.flashcards;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.jaldarix.entities.ApplicationData;
import com.jaldarix.entities.CardInformation;
import com.jaldarix.entities.DefinitionInfo;
import com.jaldarix.parsers.GetCardsByDeckIdParser;
import com.jaldarix.utility.Utility;

import java.net.URI;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Vector;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

public class RenameDeck extends Activity{
	/**
	 * Progress dialog shown while the cards load; only the handler dismisses it.
	 */
	ProgressDialog pd;
	/**
	 * Created on the UI thread inside the OK listener, so messages sent from the worker run there;
	 * handleMessage ignores the message contents, so any message ends this screen.
	 */
	Handler handle;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.renamedeck);
		final EditText renamedeck_maketitle=(EditText)findViewById(R.id.renamedeck_maketitle);
		final Button ok=(Button)findViewById(R.id.renamedeck_ok);
		final Button cancel=(Button)findViewById(R.id.renamedeck_cancel);	
		final ArrayList<String> deck=getIntent().getExtras().getStringArrayList("deck"); 
		
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Titles made only of whitespace are rejected, but the untrimmed text is what gets
				// stored and passed on.
				if(renamedeck_maketitle.getText().toString().trim().equals("")){
					Toast.makeText(RenameDeck.this, "Please fill the deck name.", Toast.LENGTH_SHORT).show();
				}
				else{
				final String oldName=deck.get(1); 
				deck.set(1, renamedeck_maketitle.getText().toString());
				// Integer.parseInt throws on a non-numeric slot 9; for any status other than 1 the
				// click only writes the new title into the local list and the screen stays open.
				int status=Integer.parseInt(deck.get(9).trim());
				final String deck_id=deck.get(0);
				if(status==1){
				pd=ProgressDialog.show(RenameDeck.this, null, "Please Wait...", true);
				pd.show();
				Thread t=new Thread() {
					public void run() {
						try {
							ApplicationData appData = (ApplicationData)getApplication();
							HttpClient client = Utility.setConnectionTimeOut(10000);
							// The request path is the configured base URL followed by the deck id
							// and "/1", so id "42" gives the base plus "42/1".
							URI uri =new URI(getString(R.string.findcardsmydeckid_url)+deck_id+"/"+1);
			        		HttpGet request = new HttpGet(uri);
			        		String response = EntityUtils.toString(client.execute(request).getEntity());
			        		// An empty body still sends the message, so the user sees the error
			        		// toast and still moves on to AddWords.
			        		if(response==null || response.equals("")){
			        			runOnUiThread(new Runnable() {
			        				public void run(){			        					
			        					Toast.makeText(RenameDeck.this, getString(R.string.ServerError), Toast.LENGTH_SHORT).show();
			        					handle.sendEmptyMessage(0);
			        				}
			        				
			        			});
			        			return;
			        		}
			        		Vector<CardInformation> vecCardsData = new Vector<CardInformation>();
				        	vecCardsData = new GetCardsByDeckIdParser().getCardInfoParser(response);
							
							ArrayList<String> content  = new ArrayList<String>(vecCardsData.size());
								
							LinkedHashMap<String, DefinitionInfo> data = new LinkedHashMap<String, DefinitionInfo>();
							try{
							if(appData.getWordInformation()!=null)
								data = appData.getWordInformation();
							}
							catch(Exception e)
							{
								handle.sendEmptyMessage(0);
							}
							for(int i=0; i<vecCardsData.size(); i++){
								DefinitionInfo def= new DefinitionInfo();
								content.add(vecCardsData.get(i).getWord());
								def.setWord(vecCardsData.get(i).getWord()) ;
								def.setPos(vecCardsData.get(i).getPos());
								def.setAudio(vecCardsData.get(i).getAudio());
								def.setCid(vecCardsData.get(i).getId());
								def.setDefinition(vecCardsData.get(i).getDefinition());
								// Keys replace "%20" with spaces, so "ice%20cream" is stored under
								// "ice cream"; a word already in the map is overwritten by the
								// newly parsed definition.
								data.put(vecCardsData.get(i).getWord().replaceAll("%20", " "), def);
							}
								appData.setWordInformation(data); 
								handle.sendEmptyMessage(0);
					}
							catch (Exception e) {
								runOnUiThread(new Runnable() {
									public void run() {
										Toast.makeText(RenameDeck.this, getString(R.string.ServerError), Toast.LENGTH_SHORT).show();
									}
								});
								handle.sendEmptyMessage(0);
							}
						}};
				
						// Must be assigned before t.start() below, because the worker thread reads
						// this field when it finishes.
						handle=new Handler(){

							@Override
							public void handleMessage(Message msg) {
								pd.dismiss();
								startActivity(new Intent(RenameDeck.this,AddWords.class).putExtra("oldtitle",oldName).putExtra("title", renamedeck_maketitle.getText().toString()).putExtra("deck_id",deck_id));
								finish();
							}
							
						};
						
					t.start()	;
					}
				}
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();				
			}
		});
	}	
}
