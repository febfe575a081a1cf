/*
 * Binds a list of applicant records to follow-up rows in a RecyclerView and turns two icons on
 * each row into launchers for other screens. The adapter keeps the context and the list it was
 * given and reads from that list on every bind, so changes to the list appear only after the
 * RecyclerView rebinds. MyHolder looks up each row's views once when the row is created.
 * onBindViewHolder then fills those views for one position and sets click handlers that start
 * MakeFollowUpCall or FollowupDetails with the applicant's caller id.
 */
package in.qualevel.telecaller.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import in.qualevel.telecaller.R;
import in.qualevel.telecaller.modal.ApplicantDetailsModel;
import in.qualevel.telecaller.view.FollowupDetails;
import in.qualevel.telecaller.view.MakeFollowUpCall;

import java.util.List;

public class FollowCallListAdapter extends RecyclerView.Adapter<FollowCallListAdapter.MyHolder> {
    /**
     * Used only to start activities from the row click handlers.
     */
    private Context context;
    /**
     * Shared with the caller by reference: its size is the row count and its order is the row
     * order.
     */
    private List<ApplicantDetailsModel> arrayList;

    public FollowCallListAdapter(Context context, List<ApplicantDetailsModel> arrayList) {
        this.context = context;
        this.arrayList = arrayList;
    }

    /**
     * RecyclerView calls this only when it needs a new row, so the view lookups in MyHolder happen
     * once per row rather than on every bind.
     */
    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.single_followup, null);
        return new MyHolder(layout);
    }

    @Override
    public void onBindViewHolder(final MyHolder holder, final int position) {
        // Row numbers are one-based, so position 0 shows "1".
        holder.tvCount.setText((position + 1) + "");
        holder.tv_person_name.setText(this.arrayList.get(position).getName());
        // Mask the mobile number, keeping only the first digit and the last three
        StringBuilder sb = new StringBuilder();
        // Needs a mobile of at least three characters, since a shorter one makes substring throw.
        // For example, "9876543210" is shown as "9XXXXXX210", and "123" is shown as "1XXXXXX123".
        sb.append(this.arrayList.get(position).getMobile().substring(0, 1));
        sb.append("XXXXXX");
        sb.append(this.arrayList.get(position).getMobile().substring(this.arrayList.get(position).getMobile().length() - 3));
        holder.mobile.setText(sb.toString());
        holder.email.setText(this.arrayList.get(position).getEmail());
        holder.father_name.setText(this.arrayList.get(position).getFatherName());
        // Date and time are joined with one space; a null part prints as "null" by string
        // concatenation.
        holder.follow_up.setText(this.arrayList.get(position).getFollowUpDate() + " " + this.arrayList.get(position).getFollowUpTime());
        holder.branch_visit.setText(this.arrayList.get(position).getBranchVisitName());
        holder.last_call_time.setText(this.arrayList.get(position).getLastCallTime());
        holder.response.setText(this.arrayList.get(position).getInterestedTypeName());
        holder.remark.setText(this.arrayList.get(position).getRemark());
        // Each handler keeps the position passed to this bind and reads the list at that index
        // when tapped.
        holder.image_call_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Appending "" turns the id into a String, so the receiving screen must read the
                // caller_id extra as a String.
                String callerId = FollowCallListAdapter.this.arrayList.get(position).getCallerId() + "";
                Intent intent = new Intent(FollowCallListAdapter.this.context, MakeFollowUpCall.class);
                intent.putExtra("caller_id", callerId);
                FollowCallListAdapter.this.context.startActivity(intent);
            }
        });
        holder.image_details_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String callerId = FollowCallListAdapter.this.arrayList.get(position).getCallerId() + "";
                Intent intent = new Intent(FollowCallListAdapter.this.context, FollowupDetails.class);
                intent.putExtra("caller_id", callerId);
                // Besides the caller id, the details screen gets the name, father name, email and
                // full unmasked mobile straight from the list entry.
                intent.putExtra("name", FollowCallListAdapter.this.arrayList.get(position).getName());
                intent.putExtra("father", FollowCallListAdapter.this.arrayList.get(position).getFatherName());
                intent.putExtra("email", FollowCallListAdapter.this.arrayList.get(position).getEmail());
                intent.putExtra("mobile", FollowCallListAdapter.this.arrayList.get(position).getMobile());
                FollowCallListAdapter.this.context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // An empty list shows no rows.
        return this.arrayList.size();
    }

    /**
     * Holds one row's views, found by id once so that binding only sets text and listeners.
     */
    public static class MyHolder extends RecyclerView.ViewHolder {
        TextView branch_visit;
        TextView email;
        TextView father_name;
        TextView follow_up;
        ImageView image_call_btn;
        ImageView image_details_btn;
        TextView last_call_time;
        TextView mobile;
        TextView remark;
        TextView response;
        TextView tvCount;
        TextView tv_person_name;

        public MyHolder(View itemView) {
            super(itemView);
            // Each id must exist in single_followup with the cast type; otherwise setText gets a
            // null view or the cast throws.
            this.tvCount = (TextView) itemView.findViewById(R.id.tvCount);
            this.tv_person_name = (TextView) itemView.findViewById(R.id.tv_person_name);
            this.mobile = (TextView) itemView.findViewById(R.id.mobile);
            this.email = (TextView) itemView.findViewById(R.id.email);
            this.father_name = (TextView) itemView.findViewById(R.id.father_name);
            this.follow_up = (TextView) itemView.findViewById(R.id.follow_up);
            this.branch_visit = (TextView) itemView.findViewById(R.id.branch_visit);
            this.last_call_time = (TextView) itemView.findViewById(R.id.last_call_time);
            this.response = (TextView) itemView.findViewById(R.id.response);
            this.remark = (TextView) itemView.findViewById(R.id.remark);
            this.image_call_btn = (ImageView) itemView.findViewById(R.id.image_call_btn);
            this.image_details_btn = (ImageView) itemView.findViewById(R.id.image_details_btn);
        }
    }
}
