package audio

import android.media.AudioDeviceCallback
import android.media.AudioDeviceInfo

class AudioDeviceListener(val manager: AudioRouteManager) : AudioDeviceCallback() {

    /**
     * Adding devices only raises routes: the new route is the highest of the current one and every
     * mapped device added.
     */
    override fun onAudioDevicesAdded(addedDevices: Array<AudioDeviceInfo>) {
        val state = manager
        var newOutRoute = state.currentOutputType
        var newInRoute = state.currentInputType

        for (device in addedDevices) {
            val route = state.deviceTypeMap.get(device.type)
            if (route == 0) continue
            // A later sink under the same route replaces the stored one.
            if (device.isSink) {
                state.outputDevices.put(route, device)
                if (route > newOutRoute) newOutRoute = route
            }
            if (device.isSource) {
                val current = state.inputDevices.get(route)
                // Per route, the source with the lowest id is kept. The input route rises only
                // when an entry is stored.
                if (current == null || current.id > device.id) {
                    state.inputDevices.put(route, device)
                    if (route > newInRoute) newInRoute = route
                }
            }
        }
        state.currentOutputType = newOutRoute
        state.currentInputType = newInRoute

        // Adding a wired headset (4) while on the speaker (1) sets output route 4 and publishes 2.
        val routeType = AudioRouteManager.toRouteType(state, newOutRoute)
        state.routeState.value = routeType
        state.inputDeviceCount.value = state.inputDevices.size
    }

    override fun onAudioDevicesRemoved(removedDevices: Array<AudioDeviceInfo>) {
        val state = manager
        for (device in removedDevices) {
            val route = state.deviceTypeMap.get(device.type)
            if (route == 0) continue

            if (device.isSink && state.outputDevices[route]?.id == device.id) {
                state.outputDevices.remove(route)
            }
            if (device.isSource && state.inputDevices[route]?.id == device.id) {
                state.inputDevices.remove(route)
            }
        }
        // Routes are rebuilt from what remains by scanning down from 7 to the first stored key.
        // With nothing left, the loop ends at 0, the value for no route, which publishes 0.
        val deviceIds = state.outputDevices
        var route = 7
        while (route > 0) {
            if (deviceIds.containsKey(route)) break
            route--
        }
        state.currentOutputType = route
        route = 7
        while (route > 0) {
            if (state.inputDevices.containsKey(route)) break
            route--
        }
        state.currentInputType = route

        val routeType = AudioRouteManager.toRouteType(state, state.currentOutputType)
        state.routeState.value = routeType
        state.inputDeviceCount.value = state.inputDevices.size
    }
}
