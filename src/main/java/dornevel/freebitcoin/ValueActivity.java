/*
 * Shows a USD price index fetched from a public price API: the current rate is counted up in a
 * text view, and a history of daily closing prices fills a line graph and a list. onCreate sets up
 * the views and sends two Volley requests through the shared MySingleton queue. Their callbacks
 * run later and fill the views. Both callbacks write the shared time field. getHistory's callback
 * fills the values and dates lists, reverses them together and passes them to the graph and to
 * CustomAdapter.
 */
package dornevel.freebitcoin;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.blankkeys.animatedlinegraphview.AnimatedLineGraphView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class ValueActivity extends AppCompatActivity {
    Context context;

    TextView dateView;
    TextView rateView;

    RecyclerView reportRecycler;

    ArrayList<String> dates;
    ArrayList<Float> values;

    String time;
    String rate;
    AnimatedLineGraphView graphView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_value);
        context=this;

        setTitle("Current Rate");


        // This is called before rateView and dateView are looked up. That works only because
        // Volley delivers the response on the main thread, so the callback cannot run until
        // onCreate has returned.
        getRate();

        dateView=findViewById(R.id.date);
        rateView=findViewById(R.id.rate);
        graphView=findViewById(R.id.graph);

        // Both lists must exist before getHistory's callback appends to them. They are filled in
        // step, so index i in dates is the date for index i in values.
        values=new ArrayList<>();
        dates=new ArrayList<>();
        reportRecycler=findViewById(R.id.recycler_report);

        getHistory();

    }

    private void getRate(){
        String URL="https://api.coindesk.com/v1/bpi/currentprice/USD.json";

        StringRequest request=new StringRequest(Request.Method.GET, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject mainObject=new JSONObject(response);

                    JSONObject timeObject=mainObject.getJSONObject("time");
                    time=timeObject.getString("updated");

                    JSONObject bpiObject=mainObject.getJSONObject("bpi");
                    JSONObject usdObject=bpiObject.getJSONObject("USD");
                    rate=usdObject.getString("rate");

                    // The rate string carries thousands separators, so "43,210.50" becomes
                    // 43210.50 before parsing.
                    animate(Float.valueOf(rate.replace(",","")),rateView);
                    dateView.setText(time);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        });
        // Each attempt times out after 30 seconds, using Volley's default retry count and backoff
        // multiplier.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance(getApplicationContext()).addToRequestQueue(request);
    }

    private void getHistory(){
        String URL="https://api.coindesk.com/v1/bpi/historical/close.json";
        StringRequest request=new StringRequest(Request.Method.GET, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject mainObject=new JSONObject(response);

                    JSONObject timeObject=mainObject.getJSONObject("time");
                    time=timeObject.getString("updated");

                    JSONObject bpiObject=mainObject.getJSONObject("bpi");

                    // The keys are date strings, and each one maps to a closing price.
                    Iterator<String> keys=bpiObject.keys();

                    while (keys.hasNext()){
                        String currentDatekey=keys.next();
                        try {
                            // getInt truncates a fractional price, so 43210.78 is stored as
                            // 43210.0. A value that is not numeric throws, and the pair is then
                            // left out of both lists, which keeps them aligned.
                            int price=bpiObject.getInt(currentDatekey);
                            values.add((float)price);
                            dates.add(currentDatekey);
                        }catch (JSONException e){
                            // entries without a numeric price are skipped
                        }
                    }


                    // Both lists are reversed together so the date-to-price pairing survives.
                    Collections.reverse(values);
                    Collections.reverse(dates);

                    // The graph takes a primitive float array, so the boxed list is copied into
                    // one.
                    float[] data=new float[values.size()];
                    int i=0;
                    for (Float v:values){
                        data[i++]=v.floatValue();
                    }


                    graphView.setData(data);

                    LinearLayoutManager manager=new LinearLayoutManager(getApplicationContext());
                    // With stackFromEnd the items sit at the bottom of the list, and the scroll to
                    // position 0 below then brings the first item after the reversal into view.
                    manager.setStackFromEnd(true);
                    reportRecycler.setLayoutManager(manager);

                    reportRecycler.setItemAnimator(new DefaultItemAnimator());

                    CustomAdapter adapter=new CustomAdapter(dates,values,context);
                    reportRecycler.setAdapter(adapter);
                    reportRecycler.smoothScrollToPosition(0);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance(getApplicationContext()).addToRequestQueue(request);
    }

    public void animate(float point, final TextView textView){

        // Zero is written at once as "0.0". Any other value animates from 0 to point over one
        // second.
        if(point!=0){

            ValueAnimator animator=ValueAnimator.ofFloat(0,point);
            animator.setDuration(1000);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Each frame writes the raw float text, so intermediate frames show long
                    // decimals. The last frame shows point itself.
                    textView.setText(animation.getAnimatedValue().toString());
                }
            });
            animator.start();

        }else{

            textView.setText(String.valueOf(point));

        }

    }
}
