/*
 * Shows the signed-in account as a short list: a row with the user's email and a password row that
 * opens the change-password screen. Rows are RowItem values collected into the data list in
 * onCreate. MenuAdapter binds them into RowHolder views in a vertical RecyclerView with custom
 * dividers. The options menu adds logout, and a privacy-policy view opens the configured URL in an
 * external app.
 */
package com.prinoro.kaidu;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.crash.FirebaseCrash;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.prinoro.kaidu.network.AuthUser;

import java.util.ArrayList;

public class ProfileActivity extends ABaseAuthActivity implements View.OnClickListener {
  /**
   * Filled once in onCreate and handed to MenuAdapter by reference, so the adapter reads this same
   * list.
   */
  ArrayList<RowItem> data = new ArrayList<>();


  @Override
  protected void onCreate(Bundle savedInstanceState) {
    AppStartTrace.setLauncherActivityOnCreateTime("com.prinoro.kaidu.ProfileActivity");
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_profile);
    // mAuthUser comes from the base class and is read after super.onCreate. The String constructor
    // gives a plain-text row with no arrow and no click action.
    data.add(new RowItem(mAuthUser.email));
    // The label is a string resource id; the callback makes the row clickable and shows its arrow.
    data.add(new RowItem(R.string.profile__password_label, new Runnable() {
      @Override
      public void run() {
        Intent i = new Intent(ProfileActivity.this, ChangePasswordActivity.class);
        startActivity(i);
      }
    }));

    DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, LinearLayoutManager.VERTICAL);
    // Uses the app's own drawable instead of the default divider between vertical rows.
    dividerItemDecoration.setDrawable(ContextCompat.getDrawable(this, R.drawable.divider));
    RecyclerView rv = findViewById(R.id.user_menu);
    rv.addItemDecoration(dividerItemDecoration);
    rv.setLayoutManager(new LinearLayoutManager(this));
    MenuAdapter myAdapter = new MenuAdapter(data);
    rv.setAdapter(myAdapter);
    findViewById(R.id.privacy_policy).setOnClickListener(this);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.profile, menu);
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case R.id.action_logout:
        // Leaves a crash-report breadcrumb reading "class
        // com.prinoro.kaidu.ProfileActivity:action_logout" before logging out; the item still goes
        // on to super afterwards.
        FirebaseCrash.log(ProfileActivity.class.toString().concat(":action_logout"));
        AuthUser.getInstance().logOut(this);
        break;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.privacy_policy: {
        try {
          // If no installed app can view the URL, startActivity throws ActivityNotFoundException,
          // which is caught and shown as a long toast.
          Uri webpage = Uri.parse(BuildConfig.PRIVACY_POLICY_URL);
          Intent myIntent = new Intent(Intent.ACTION_VIEW, webpage);
          startActivity(myIntent);
        } catch (ActivityNotFoundException e) {
          Toast.makeText(this, "No application can handle this request."
            + " Please install a web browser or check your URL.", Toast.LENGTH_LONG).show();
        }
        break;
      }
    }
  }

  private class MenuAdapter extends RecyclerView.Adapter<RowHolder> {
    ArrayList<RowItem> data;

    public MenuAdapter(ArrayList<RowItem> data) {
      this.data = data;
    }

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View view = LayoutInflater.from(parent.getContext())
        .inflate(R.layout.recycler_view_user_data, parent, false);
      RowHolder vh = new RowHolder(view);
      return vh;
    }

    @Override
    public void onBindViewHolder(RowHolder holder, int position) {
      final RowItem item = data.get(position);
      // When neither label form is set, the row is info-only: every other view is hidden, and info
      // supplies the text as a resource id.
      if (item.main == null && item.stringMain == null) {
        holder.main.setVisibility(View.GONE);
        holder.secondary.setVisibility(View.GONE);
        holder.next.setVisibility(View.GONE);
        holder.info.setVisibility(View.VISIBLE);
        holder.info.setText(item.info);
      } else {
        holder.main.setVisibility(View.VISIBLE);
        // A resource-id label wins over plain text, though none of the constructors set both.
        if (item.main != null) {
          holder.main.setText(item.main);
        } else {
          holder.main.setText(item.stringMain);
        }
        if (item.secondary != null) {
          holder.secondary.setText(item.secondary);
          holder.secondary.setVisibility(View.VISIBLE);
        }
        holder.info.setVisibility(View.GONE);
      }
      // Only rows with a callback show the arrow and get a listener that runs the callback when
      // the row is tapped.
      if (item.callback != null) {
        holder.next.setVisibility(View.VISIBLE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            item.callback.run();
          }
        });
      } else {
        holder.next.setVisibility(View.GONE);
      }
    }

    @Override
    public int getItemCount() {
      return data.size();
    }
  }

  private class RowHolder extends RecyclerView.ViewHolder {
    ImageView next;
    TextView main;
    TextView secondary;
    TextView info;

    public RowHolder(View itemView) {
      super(itemView);
      main = itemView.findViewById(R.id.row_label);
      secondary = itemView.findViewById(R.id.row_data);
      info = itemView.findViewById(R.id.row_info);
      next = itemView.findViewById(R.id.row_next);
    }
  }

  /**
   * main and info are string resource ids passed to TextView.setText(int); stringMain is literal
   * text. RowItem(String) sets only stringMain and leaves every other field null.
   */
  private class RowItem {
    private Integer main;
    private String stringMain;
    private String secondary;
    private Integer info;
    Runnable callback;

    public RowItem(Integer main, Runnable callback) {
      this(main, null, null, callback);
    }

    public RowItem(Integer main, String secondary, Runnable callback) {
      this(main, secondary, null, callback);
    }

    public RowItem(Integer info) {
      this(null, null, info, null);
    }

    public RowItem(Integer main, String secondary, Integer info, Runnable callback) {
      this.main = main;
      this.secondary = secondary;
      this.info = info;
      this.callback = callback;
    }

    public RowItem(String main) {
      this.stringMain = main;
    }


  }

  public static Intent startIntent(Context context) {
    Intent i = new Intent(context, ProfileActivity.class);
    return i;
  }

  @Override
  protected void onResume() {
    AppStartTrace.setLauncherActivityOnResumeTime("com.prinoro.kaidu.ProfileActivity");
    super.onResume();
  }

  @Override
  protected void onStart() {
    AppStartTrace.setLauncherActivityOnStartTime("com.prinoro.kaidu.ProfileActivity");
    super.onStart();
  }
}
