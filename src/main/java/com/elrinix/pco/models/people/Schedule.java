/*
 * Holds one person's scheduled assignment, with a string id, and turns it into a PlanPerson
 * through createPlanPerson. The id, status, plan, person, team, position, responds-to id,
 * partial-accept flag, display times and service type are copied across, and the list of time ids
 * is joined into one comma-separated string. setId keeps the id both in BaseModel and in a local
 * field; that local copy is what getId, createPlanPerson and toString read. setParent ignores its
 * argument, so a Schedule keeps no parent link.
 */
package com.elrinix.pco.models.people;

import com.elrinix.pco.models.BaseModel;
import com.elrinix.pco.models.Parent;
import com.elrinix.pco.models.plans.PlanPerson;

import java.util.ArrayList;
import java.util.List;

/**
 * PCO Personal Schedule
 */

public class Schedule extends BaseModel {
    private String dates;
    private String id;
    private String type;

    private int planPersonId;
    private String status;
    private int planId;
    private String sortDate;

    private int serviceTypeId;
    private String serviceTypeName;
    private int personId;
    private String personName;
    private String teamName;
    private String teamPositionName;

    private String shortDates;
    private int organizationId;
    private String organizationName;
    /**
     * Starts as an empty list, so createPlanPerson can loop over it unless setTimeIds later stores
     * null.
     */
    private List<Integer> timeIds = new ArrayList<>();
    private boolean canAcceptPartial;
    private String positionDisplayTimes;
    private String declineReason;

    private int respondsToId;
    /**
     * Defaults to true until setPlanVisible is called; createPlanPerson does not carry this flag
     * into the PlanPerson.
     */
    private boolean planVisible = true;

    /**
     * Builds a new PlanPerson on every call, so changing the result leaves this Schedule
     * untouched. teamName becomes the category name and teamPositionName the position. Dates, sort
     * date, organization, service type name, decline reason and plan visibility are not copied.
     */
    public PlanPerson createPlanPerson() {
        PlanPerson planPerson = new PlanPerson();
        planPerson.setId(getPlanPersonId());
        planPerson.setStatus(getStatus());
        planPerson.setPlanId(getPlanId());
        planPerson.setPersonId(getPersonId());
        planPerson.setPersonName(getPersonName());
        planPerson.setCategoryName(getTeamName());
        planPerson.setPosition(getTeamPositionName());
        planPerson.setRespondsToId(getRespondsToId());

        // Joins the ids in list order: [3, 7, 12] gives "3,7,12", and an empty list gives "". A
        // null list throws NullPointerException in the loop.
        List<Integer> timeIds = getTimeIds();
        StringBuilder timesBuilder = new StringBuilder();
        for (Integer timeId: timeIds) {
            // Adds a comma only once something has been appended, so the result never starts or
            // ends with a comma.
            if (timesBuilder.length() > 0) {
                timesBuilder.append(",");
            }
            timesBuilder.append(timeId);
        }

        planPerson.setTimes(timesBuilder.toString());
        planPerson.setCanAcceptPartial(isCanAcceptPartial());

        planPerson.setPositionDisplayTimes(getPositionDisplayTimes());
        planPerson.setServiceTypeId(getServiceTypeId());
        // The PlanPerson's own id is planPersonId (set above); this string id of the Schedule goes
        // into its scheduleId.
        planPerson.setScheduleId(getId());
        return planPerson;
    }

    public String getDates() {
        return dates;
    }

    public String getId() {
        return id;
    }

    public int getOrganizationId() {
        return organizationId;
    }

    public String getOrganizationName() {
        return organizationName;
    }

    public int getPersonId() {
        return personId;
    }

    public String getPersonName() {
        return personName;
    }

    public int getPlanId() {
        return planId;
    }

    public int getPlanPersonId() {
        return planPersonId;
    }

    public String getPositionDisplayTimes() {
        return positionDisplayTimes;
    }

    public int getRespondsToId() {
        return respondsToId;
    }

    public int getServiceTypeId() {
        return serviceTypeId;
    }

    public String getServiceTypeName() {
        return serviceTypeName;
    }

    public String getShortDates() {
        return shortDates;
    }

    public String getSortDate() {
        return sortDate;
    }

    public String getStatus() {
        return status;
    }

    public String getTeamName() {
        return teamName;
    }

    public String getTeamPositionName() {
        return teamPositionName;
    }

    /**
     * Returns the stored list itself, so a caller that changes it also changes what
     * createPlanPerson will join.
     */
    public List<Integer> getTimeIds() {
        return timeIds;
    }

    public String getType() {
        return type;
    }

    public boolean isCanAcceptPartial() {
        return canAcceptPartial;
    }

    /**
     * Returns true to match the String id that setId(String) stores.
     */
    @Override
    public boolean isIdAString() {
        return true;
    }

    public boolean isPlanVisible() {
        return planVisible;
    }

    public void setCanAcceptPartial(boolean canAcceptPartial) {
        this.canAcceptPartial = canAcceptPartial;
    }

    public void setDates(String dates) {
        this.dates = dates;
    }

    /**
     * declineReason has no getter here; toString is the only code shown that reads it.
     */
    public void setDeclineReason(String declineReason) {
        this.declineReason = declineReason;
    }

    /**
     * Sets the BaseModel id first, then the local copy that getId returns.
     */
    public void setId(String id) {
        super.setId(id);
        this.id = id;
    }

    public void setOrganizationId(int organizationId) {
        this.organizationId = organizationId;
    }
    public void setOrganizationName(String organizationName) {
        this.organizationName = organizationName;
    }

    /**
     * Intentionally empty: a Schedule records nothing about its parent.
     */
    public void setParent(Parent parent) {
        // noop
    }

    public void setPersonId(int personId) {
        this.personId = personId;
    }

    public void setPersonName(String personName) {
        this.personName = personName;
    }

    public void setPlanId(int planId) {
        this.planId = planId;
    }

    public void setPlanPersonId(int planPersonId) {
        this.planPersonId = planPersonId;
    }

    public void setPlanVisible(boolean planVisible) {
        this.planVisible = planVisible;
    }

    public void setPositionDisplayTimes(String positionDisplayTimes) {
        this.positionDisplayTimes = positionDisplayTimes;
    }

    public void setRespondsToId(int respondsToId) {
        this.respondsToId = respondsToId;
    }

    public void setServiceTypeId(int serviceTypeId) {
        this.serviceTypeId = serviceTypeId;
    }

    public void setServiceTypeName(String serviceTypeName) {
        this.serviceTypeName = serviceTypeName;
    }

    public void setShortDates(String shortDates) {
        this.shortDates = shortDates;
    }

    public void setSortDate(String sortDate) {
        this.sortDate = sortDate;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTeamName(String teamName) {
        this.teamName = teamName;
    }

    public void setTeamPositionName(String teamPositionName) {
        this.teamPositionName = teamPositionName;
    }

    /**
     * Stores the given list reference without copying it; passing null replaces the default empty
     * list.
     */
    public void setTimeIds(List<Integer> times) {
        this.timeIds = times;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "Schedule{" +
                "id='" + id + '\'' +
                ", type='" + type + '\'' +
                ", planPersonId=" + planPersonId +
                ", status='" + status + '\'' +
                ", planId=" + planId +
                ", sortDate='" + sortDate + '\'' +
                ", serviceTypeId=" + serviceTypeId +
                ", serviceTypeName='" + serviceTypeName + '\'' +
                ", personId=" + personId +
                ", personName='" + personName + '\'' +
                ", teamName='" + teamName + '\'' +
                ", teamPositionName='" + teamPositionName + '\'' +
                ", dates='" + dates + '\'' +
                ", shortDates='" + shortDates + '\'' +
                ", organizationId=" + organizationId +
                ", organizationName='" + organizationName + '\'' +
                ", timeIds=" + timeIds +
                ", canAcceptPartial=" + canAcceptPartial +
                ", positionDisplayTimes='" + positionDisplayTimes + '\'' +
                ", declineReason='" + declineReason + '\'' +
                ", respondsToId=" + respondsToId +
                ", planVisible=" + planVisible +
                '}';
    }
}
